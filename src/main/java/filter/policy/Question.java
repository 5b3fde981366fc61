/*
 * Holds an id, a name, a type code and an end position as one value. equals, hashCode and toString
 * all cover the same four fields, so instances built from equal values can be used as
 * interchangeable map or set keys.
 */
package filter.policy;

import hashing.HashUtils;

import kotlin.jvm.internal.Intrinsics;

public final class Question {
    public final int questionId;
    public final String name;
    public final int questionType;
    public final int questionEnd;

    public Question(int id, int type, int end, String name) {
        this.questionId = id;
        this.name = name;
        this.questionType = type;
        this.questionEnd = end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof Question) {
            Question question = (Question) other;
            return this.questionId == question.questionId && Intrinsics.areEqual(this.name, question.name) && this.questionType == question.questionType && this.questionEnd == question.questionEnd;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the order equals checks them, multiplying by 31 between steps;
        // int overflow simply wraps.
        int hash = Integer.hashCode(this.questionId) * 31;
        int nameHash = HashUtils.combine(this.name, hash, 31);
        int typeHash = (Integer.hashCode(this.questionType) + nameHash) * 31;
        return Integer.hashCode(this.questionEnd) + typeHash;
    }

    @Override
    public final String toString() {
        return "Question(id=" + this.questionId + ", name=" + this.name + ", type=" + this.questionType + ", questionEnd=" + this.questionEnd + ")";
    }
}
