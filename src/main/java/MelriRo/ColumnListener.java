/*
 * Callback receiving one column's layout attributes, such as widths, alignments, border and cell
 * spacing.
 */
package MelriRo;

interface ColumnListener
{
  void onColumn(int col, String qualifier, int fillwidth, String format, String type, String align, String vAlign, int width, int border, int cellspacing);
}
