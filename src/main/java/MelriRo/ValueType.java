/*
 * Value categories; Value's constructor assigns NULL to every null value.
 */
package MelriRo;

public enum ValueType {
    NULL, STRING, NUMBER, BOOLEAN, DATE, TIMESTAMP
}
