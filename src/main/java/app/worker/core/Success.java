/*
 * Successful work result with output data, always empty from the no-argument constructor; two
 * successes are equal only when both are exactly Success and their data match.
 */
package app.worker.core;

import androidx.work.Data;

public final class Success extends Result {
    public final Data outputData;

    public Success() {
        this.outputData = Data.EMPTY;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Success.class != obj.getClass()) {
            return false;
        }
        return this.outputData.equals(((Success) obj).outputData);
    }

    public int hashCode() {
        // Mixes the class name hash with the data hash, so equal Successes always share a hash
        // code.
        return (Success.class.getName().hashCode() * 31) + this.outputData.hashCode();
    }

    public String toString() {
        return "Success {mOutputData=" + this.outputData + '}';
    }
}
