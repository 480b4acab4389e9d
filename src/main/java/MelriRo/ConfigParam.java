package MelriRo;

public class ConfigParam {

    private String key = "";
    private String value = "";
    private boolean valueless = false;
    private int position = -1;
    private String subscript = "";

    /**
     * Class constructor.
     * @param param Configuration data parameter.
     */
    public ConfigParam(String param) {
        this(param, false);
    }

    /**
     * Class constructor.
     * @param param Configuration data parameter.
     * @param unwrapValue Flag indicating whether or not quoted values should have
     * embedded escape sequences replaced.
     */
    public ConfigParam(String param, boolean unwrapValue) {
        // Check for empty parameter text, and just get out if so...
        if (param == null || param.length() == 0) {
            return;
        }

        // Look for field separator (equal sign).
        int adx;
        if ((adx = param.indexOf("=")) == -1) {
            // Store the data as indicating whether value exists (present) or not (absent).
            this.valueless = true;
            this.key = param.trim();
        } // Assume key=value format.
        else {
            // Parse the key.
            this.key = param.substring(0, adx).trim();

            // Get the assumed literal value.
            if (adx < param.length() - 1) {
                this.value = param.substring(adx + 1).trim();
            }

            // Watch for a quoted literal value.
            if (this.value.startsWith("\"")) {
                // Make sure this isn't just one lonely leading quote.
                int idx = this.value.length();
                if (idx > 1 && this.value.charAt(idx - 1) == '"') {
                    idx--;
                }

                // Keep everything except the leading quote and possible trailing
                // quote.
                this.value = this.value.substring(1, idx);

                // If requested, we do some unwrapping...
                if (unwrapValue) {
                    // Remove escape sequences.
                    StringBuffer outBuf = new StringBuffer();
                    for (idx = 0; idx < this.value.length(); idx++) {
                        if (this.value.charAt(idx) == '\\' && idx + 1 < this.value.length()) {
                            idx++;
                            if (this.value.charAt(idx) == 'r') {
                                outBuf.append('\r');
                            } else if (this.value.charAt(idx) == 'n') {
                                outBuf.append('\n');
                            } else if (this.value.charAt(idx) == 't') {
                                outBuf.append('\t');
                            } else {
                                outBuf.append(this.value.charAt(idx));
                            }
                        } else {
                            outBuf.append(this.value.charAt(idx));
                        }
                    }

                    // Store the de-escaped value in the parameter definition object.
                    this.value = outBuf.toString();
                }
            }
        }

        // Handle multiple (subscripted) entries.
        if ((adx = this.key.indexOf("[")) != -1) {
            // Parse out the subscript.
            int lastx;
            if ((lastx = this.key.indexOf("]", adx)) < 0) {
                lastx = this.key.length();
            }
            if (lastx != adx) {
                this.subscript = this.key.substring(adx + 1, lastx).trim();
            }
            this.key = this.key.substring(0, adx) + (lastx == this.key.length() ? "" : this.key.substring(lastx + 1));
        }
    }

    /**
     * Accessor for the private "valueless" field that indicates whether a valueless
     * parameter was specified.
     *
     * @return True if notation indicated the presence of the parameter without
     *          a value, false if notation provided a literal parameter value.
     */
    public boolean isValueless() {
        return this.valueless;
    }

    /**
     * Returns true if this config parameter contains the same parameter key
     * that is defined in <tt>key</tt>.
     *
     * @param key String containing parameter key.
     * @return True if this config parameter contains the same parameter key
     *          that is defined in <tt>key</tt>.
     */
    public boolean keyMatches(String key) {
        return ParseUtil.keysMatch(this.key, key);
    }

    /**
     * Accessor for the private "key" field that contains the parameter key.
     *
     * @return String containing parameter key.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Accessor for the private "value" field that contains the parameter value.
     *
     * @return String containing parameter value.
     */
    public String getValue() {
        return this.value;
    }

    /**
     * Accessor for the private "value" field that contains the parameter value.
     *
     * @return String containing parameter value.
     */
    public String getValueText() {
        return this.value;
    }

    /**
     * Method that interprets a configuration parameter's value as a
     * boolean value.  This method expects that the parameter's value
     * will contain one of the following:
     * <br><ul>
     * <li>1, yes or true
     * <li>0, no or false
     * </ul>
     * <p>
     * If the value is not one of the allowed values, an exception will be thrown.
     *
     * @return The boolean value.
     * @throws ConfigException If the value is not parseable.
     */
    public boolean getBooleanValue() throws ConfigException {
        // See whether it's a boolean value (yes, true, no, or false).
        String value = this.value.toLowerCase().trim();
        if (value.equals("1") || value.equals("yes") || value.equals("true")) {
            return true;
        }
        if (value.equals("0") || value.equals("no") || value.equals("false")) {
            return false;
        }
        throw new ConfigException(202, "Error parsing boolean value \"" + this.key + "\": [" + this.value + "]");
    }

    /**
     * Method that returns the parameter's value as a integer value.
     *
     * @return The integer value.
     * @throws ConfigException If the value is not parseable.
     */
    public int getIntValue() throws ConfigException {
        String value = this.value.toLowerCase().trim();
        try {
            // See whether it's a hex number.
            if (value.startsWith("0x")) {
                return (int) ParseUtil.parseHex(value.substring(2));
            }
            return Integer.parseInt(value);
        } catch (Exception ignore) {
        }
        throw new ConfigException(202, "Error parsing integer value \"" + this.key + "\": [" + this.value + "]");
    }
}
