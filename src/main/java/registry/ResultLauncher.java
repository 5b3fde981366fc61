/*
 * Plain holder of a key, its contract and the registry; it has no behavior of its own.
 */
package registry;

import contracts.ResultContract;

/** The launcher of one registered key of the result registry. */
public final class ResultLauncher {
    public final String key;
    public final ResultContract contract;
    public final ResultRegistry registry;

    public ResultLauncher(ResultRegistry registry, String key, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }
}
