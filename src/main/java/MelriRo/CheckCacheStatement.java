package MelriRo;

class CheckCacheStatement extends Statement {
    /**
     * Validates the statement.
     */
    @Override
    protected void validate() throws Exception {
        super.validate();

        // Is CACHECACHE allowed?
        if (checkProviderSupport && !provider.supportsOperation(64)) {
            throw ExceptionFactory.create("CheckCacheStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"CACHECACHE"});
        }
    }

    /**
     * Creates the operation for this statement.
     *
     * @return result of the operation
     */
    @Override
    protected StatementOperation createOperation() throws Exception {

        return new CheckCacheOperationFactory(provider).create(getParameters(), session.getOptions());
    }

}
