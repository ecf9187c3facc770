/*
 * Adds the directory store to the view options, so one object defines a view's whole scope.
 */
package norterex;

/**
 * What a directory view shows: the modes and which module types.
 */
public interface ViewScope extends ViewOptions {
    DirectoryStore getStore();
}
