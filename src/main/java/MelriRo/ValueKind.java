/*
 * Lists five kinds of value, with one DATETIME kind for dates and times.
 */
package MelriRo;

public enum ValueKind {
    NULL, BOOLEAN, NUMBER, STRING, DATETIME
}
