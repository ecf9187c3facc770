/*
 * Tests on ChangeState values. isModified is true when either HEAD or the index differs from
 * UNCHANGED, as with UNCHANGED and ADDED; isAdded is true only for ADDED.
 */
package norterex;

public final class StatusChecks {
    private StatusChecks() {
    }

    /** A change in HEAD or in the index. */
    public static boolean isModified(ChangeState head, ChangeState index) {
        return head != ChangeState.UNCHANGED || index != ChangeState.UNCHANGED;
    }

    /** A file new in the working tree. */
    public static boolean isAdded(ChangeState workingTree) {
        return workingTree == ChangeState.ADDED;
    }
}
