/*
 * An entry of a PathNode, which gives its PathKey.
 */
package norterex;

public interface PathNodeEntry {
    PathKey getKey();
}
