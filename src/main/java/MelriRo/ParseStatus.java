package MelriRo;

class ParseStatus
{
  // a header line without a colon fails the parse instead of being skipped
  final boolean strict;

  public ParseStatus(boolean strict)
  {
    this.strict = strict;
  }
}
