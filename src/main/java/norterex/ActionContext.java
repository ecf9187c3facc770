package norterex;

/**
 * What actions validate against.
 */
public interface ActionContext {
}
