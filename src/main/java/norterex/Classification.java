/*
 * Derives good or bad verdicts for commits around a bisect from the commits already marked good or
 * bad. compute walks history from the marked commits and the current one, recording the visit
 * order and the parent edges. It then pushes marks along parents in visit order and along children
 * in reverse order, and combines the four resulting sets into new verdicts.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Good/bad classification of reachability.
 */
public class Classification {

	@NotNull
	public static Classification compute(@NotNull BisectState bisect,
	                                     @NotNull CommitCache cache,
	                                     @NotNull RepositoryHandle repository) throws GitException {
		// Seeded with the given marks; bad is written second, so a commit listed both good and bad
		// starts out bad.
		final Map<CommitId, Verdict> map = new HashMap<>();   // result
		final Set<CommitId> goodKeys = new HashSet<>( bisect.getGood() );
		final Set<CommitId> badKeys = new HashSet<>( bisect.getBad() );

		goodKeys.forEach( key -> map.put( key, Verdict.good ) );
		badKeys.forEach( key -> map.put( key, Verdict.bad ) );

		final CommitId current = bisect.getCurrent();
		final Set<CommitId> roots = CollectionUtil.union(
				goodKeys, badKeys, Collections.singleton( current ) );

		// (0) prepare algorithm engine
		cache.ensureLoaded( roots, () -> repository, LoadMode.DEFAULT );
		final CommitWalker walker = CommitWalker.create( RefSnapshot.load( repository, true ), roots, cache, () -> repository );

		// Two significant intermediate maps
		Map<CommitId, List<CommitId>> predecessors = new HashMap<>();
		Map<CommitId, List<CommitId>> successors = new HashMap<>();
		final List<CommitId> keys = new ArrayList<>();

		// (1) collect the visit order and the edges, until all good and bad keys are seen

		walker.walk( new HashSet<>( roots ),
				( cur, index, node ) -> {
					keys.add( cur );

					if (goodKeys.remove( cur )) {
						map.put( cur, Verdict.good );
					} else if (badKeys.remove( cur )) {
						map.put( cur, Verdict.bad );
					}

					// Returns before forEachParent, so the parent edges of the last marked commit
					// are never recorded.
					if (goodKeys.isEmpty() && badKeys.isEmpty()) {
						// All good and bad keys are reached.
						return false;
					}

					// successors maps a visited commit to its parents, and predecessors maps a
					// parent to the visited children that named it.
					node.forEachParent( ( succ, position, loaded ) -> {
						predecessors.computeIfAbsent(
										succ, k -> new ArrayList<>() )
								.add( cur );
						successors.computeIfAbsent(
										cur, k -> new ArrayList<>() )
								.add( succ );
						return true;
					} );

					return true;
				} );

		// (2) spread good and bad marks in visit order along the successors

		final Set<CommitId> goodAncestors = new HashSet<>();
		final Set<CommitId> badAncestors = new HashSet<>();

		// Single pass: a mark reaches a parent only if that parent comes later in keys. Example
		// with visit order C3, C2, C1, where C3's parent is C2, C2's parent is C1, C3 is bad and
		// C1 is good: badAncestors becomes {C3, C2, C1} and goodAncestors {C1}.
		for (CommitId key : keys) {
			final Verdict verdict = map.get( key );
			if (verdict == Verdict.good || goodAncestors.contains( key )) {
				goodAncestors.add( key );
				goodAncestors.addAll( successors.getOrDefault(
						key, List.of() ) );
			}
			if (verdict == Verdict.bad || badAncestors.contains( key )) {
				badAncestors.add( key );
				badAncestors.addAll( successors.getOrDefault(
						key, List.of() ) );
			}
		}

		// (3) spread bad and good marks in reverse visit order along the predecessors
		final Set<CommitId> badDescendants = new HashSet<>();
		final Set<CommitId> goodDescendants = new HashSet<>();

		// Mirrors step 2 toward children; in the same example goodDescendants becomes {C1, C2, C3}
		// and badDescendants {C3}.
		for (CommitId key : CollectionUtil.reversed( keys )) {
			final Verdict verdict = map.get( key );
			if (verdict == Verdict.bad || badDescendants.contains( key )) {
				badDescendants.add( key );
				badDescendants.addAll( predecessors.getOrDefault(
						key, List.of() ) );
			}
			if (verdict == Verdict.good || goodDescendants.contains( key )) {
				goodDescendants.add( key );
				goodDescendants.addAll( predecessors.getOrDefault(
						key, List.of() ) );
			}
		}

		// (4) mark the keys that only one side reaches

		final Set<CommitId> newBad = new HashSet<>(
				badDescendants );
		// Bad requires both bad sets and no goodAncestors mark; good requires both good sets and
		// no badDescendants mark. The example yields C3 bad and C1 good, while C2 gets no verdict.
		newBad.removeAll( goodAncestors );
		newBad.retainAll( badAncestors );

		for (CommitId key : newBad) {
			map.put( key, Verdict.bad );
		}

		final Set<CommitId> newGood = new HashSet<>(
				goodAncestors );
		newGood.removeAll( badDescendants );
		newGood.retainAll( goodDescendants );

		for (CommitId key : newGood) {
			map.put( key, Verdict.good );
		}

		return new Classification( map );
	}

	public static Classification empty() {
		return new Classification( Collections.emptyMap() );
	}

	/**
	 * Commits missing here have no verdict, so verdictOf returns null for them; empty() classifies
	 * nothing.
	 */
	private final Map<CommitId, Verdict> verdicts;

	private Classification( Map<CommitId, Verdict> verdicts ) {
		this.verdicts = verdicts;
	}

	public Verdict verdictOf( CommitId key ) {
		return verdicts.get( key );
	}

}
