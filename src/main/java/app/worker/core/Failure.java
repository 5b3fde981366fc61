/*
 * Failed work result with output data, always empty from the no-argument constructor; two failures
 * are equal only when both are exactly Failure and their data match.
 */
package app.worker.core;

import androidx.work.Data;

public final class Failure extends Result {
    public final Data outputData;

    public Failure() {
        this.outputData = Data.EMPTY;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Failure.class != obj.getClass()) {
            return false;
        }
        return this.outputData.equals(((Failure) obj).outputData);
    }

    public int hashCode() {
        // Mixes the class name hash with the data hash, so equal Failures always share a hash
        // code.
        return (Failure.class.getName().hashCode() * 31) + this.outputData.hashCode();
    }

    public String toString() {
        return "Failure {mOutputData=" + this.outputData + '}';
    }
}
