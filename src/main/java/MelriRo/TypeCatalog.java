package MelriRo;

import java.sql.Types;

public class TypeCatalog {

    public enum SqlType {
        /** the type of a column without a value */
        DEFAULT_TYPE(Types.VARCHAR);

        private final int code;

        SqlType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
