/*
 * Pairs a contract with its callback; ResultRegistry looks this pair up by key to parse and
 * deliver results.
 */
package lifecycle;

import contract.ResultContract;

public final class CallbackAndContract {
    public final ResultContract contract;
    public final ResultCallback callback;

    public CallbackAndContract(ResultContract contract, ResultCallback callback) {
        this.contract = contract;
        this.callback = callback;
    }
}
