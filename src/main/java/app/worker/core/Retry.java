/*
 * Retry result with no data: every Retry is equal to every other Retry and shares one hash code.
 */
package app.worker.core;

public final class Retry extends Result {
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj != null && Retry.class == obj.getClass();
        }
        return true;
    }

    public int hashCode() {
        return Retry.class.getName().hashCode();
    }

    public String toString() {
        return "Retry";
    }
}
