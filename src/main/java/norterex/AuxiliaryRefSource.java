/*
 * Maps a primary ref and a filter to the auxiliary ref tracked beside it.
 */
package norterex;

/**
 * Names the auxiliary ref tracked beside a primary ref, or null.
 */
public interface AuxiliaryRefSource {

	GitRef getAuxiliaryRef( GitRef primary, RefFilter filter );
}
