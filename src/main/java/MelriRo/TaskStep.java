/*
 * Statement whose preparation does nothing and whose transform returns its input operation
 * unchanged.
 */
package MelriRo;

class TaskStep extends Statement
{
  @Override
  protected void prepare()
    throws Exception
  {
  }

  @Override
  protected StatementOperation transform(StatementOperation op)
    throws Exception
  {
    return op;
  }

  @Override
  protected StatementOperation createOperation()
    throws Exception
  {
    // Builds the operation from this statement's source, passing null as the second argument and
    // mode 0.
    return new OperationBuilder(this.source, null).withMode(0).build();
  }
}
