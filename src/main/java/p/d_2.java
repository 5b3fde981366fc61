package p;

import contracts.ResultContract;

/** The launcher of one registered key of the result registry. */
public final class d_2 {
    public final String k;
    public final ResultContract l;
    public final n.d_2 m;

    public d_2(n.d_2 registry, String key, ResultContract contract) {
        this.m = registry;
        this.k = key;
        this.l = contract;
    }
}
