/*
 * Holds the suspended state of a PairingService.pairAndProvision call and resumes it.
 */
package app.pairing;

import ai.raltanor.setup.PairingService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PairingContinuation extends ContinuationImpl {
    public String savedText;
    public Object result;
    public int state;
    public final PairingService service;

    public PairingContinuation(PairingService pairingService, Continuation completion) {
        super(completion);
        this.service = pairingService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of state, then re-enters pairAndProvision with this object as its
        // continuation and null as its second argument.
        this.state |= Integer.MIN_VALUE;
        return PairingService.pairAndProvision(this.service, null, this);
    }
}
