/*
 * Builds a view of history around the head commit in which each commit slot records which kinds of
 * refs reach it. create resolves the chosen refs, key commits and head to root slots and lets a
 * Visitor traverse from them, filling in labels, layers, bisect states and parent links while
 * kinds flow to parents. It then sorts the slots so that children come before parents and numbers
 * them. select and findPath rely on that order and on index.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingGraph {
	static final Log LOG = Logs.get( "norterex.tracking.graph" );

	/**
	 * Returns null when the graph has no head commit. In bisect mode only the bisect start ref is
	 * attached, as PRIMARY; otherwise primary (or NONE), secondary (only when primary is set),
	 * base and auxiliary are attached.
	 */
	public static TrackingGraph create(@Nullable GitRef primaryRef,
	                                   @Nullable GitRef secondaryRef,
	                                   @Nullable GitRef remoteRef,
	                                   @NotNull AuxiliaryRefSource auxiliarySource,
	                                   int depth,
	                                   @NotNull RefSnapshot refs,
	                                   @NotNull GraphAccess access,
	                                   @NotNull LabelProvider labels,
	                                   @Nullable RefFilter filter,
	                                   @Nullable BisectState bisect,
	                                   @NotNull CommitCache cache,
	                                   @NotNull RepositoryContext context ) throws GitException {
		final List<CommitId> roots = new ArrayList<>();

		final Classification classification;
		// The result is passed out through a one-element array because the lambda cannot assign
		// the local variable.
		if (bisect != null) {
			final Classification[] arr = new Classification[1];
			cache.runLocked( k -> arr[0] = Classification.compute(
					bisect, cache, context.getRepository() ) );
			classification = arr[0];
		} else {
			classification = Classification.empty();
		}

		return (TrackingGraph) access.compute( graph -> {
			final Set<CommitId> keys = collectKeys( graph, labels );

			final GitRef base = graph.getBaseRef();
			final GitRef auxiliaryRef = auxiliarySource.getAuxiliaryRef( primaryRef, filter );

			final CommitId headKey = graph.getHeadCommit();
			if (headKey == null) {
				return null;
			}

			// With this argument order the auxiliary ref lands in stashRef and the base ref in
			// extraRef, so getStashRef and getExtraRef return those.
			final TrackingGraph self = new TrackingGraph(
					headKey, primaryRef, secondaryRef, remoteRef,
					auxiliaryRef, base, depth, classification,
					graph.getMapping(), graph.getLayer( headKey ) );

			if (bisect != null) {
				self.attach( bisect.getStartRef() instanceof GitRef x ? x : GitRef.NONE,
						RefKind.PRIMARY, roots, refs );
			} else {
				self.attach( primaryRef != null ? primaryRef : GitRef.NONE,
						RefKind.PRIMARY, roots, refs );
				self.attach( primaryRef != null
								? secondaryRef : null,
						RefKind.SECONDARY, roots, refs );

				self.attach( base, RefKind.BASE, roots, refs );
				self.attach( auxiliaryRef, RefKind.AUXILIARY, roots, refs );
			}

			// Key commits get no slotByKind entry, unlike refs passed through attach, so select
			// cannot pick them by kind.
			for (CommitId key : keys) {
				self.attachNode( key, RefKind.KEY, roots );
			}

			// All refs are mapped on their commits.
			final List<NameMapping> mappings = new ArrayList<>();
			// All three mapping categories go into one list, so every collected ref is mapped to
			// its commit.
			RefCollector.collect( refs, mappings, mappings, mappings, null );

			for (NameMapping mapping : mappings) {
				self.keyByRef.put( mapping.getRef(), mapping.getCommit() );
			}

			// NONE maps to the head commit, matching the fallback used when the primary ref is
			// missing.
			self.keyByRef.put( GitRef.NONE, headKey );
			self.attachNode( headKey, RefKind.HEAD, roots );

			// The Visitor's stop rule checks a commit against these kinds: the attached ones
			// combined with KEY.
			final KindSet initPending = KindSet.combine(
					self.pending, RefKind.KEY );
			final Visitor visitor = new Visitor(
					self, labels, graph.getLayerRegistry(), initPending, depth );

			graph.traverse( new HashSet<>( roots ), visitor );

			// Slots the traversal left without a label
			for (CommitId key : new HashSet<>( self.slots.keySet() )) {
				final GraphSlot slot = self.slots.get( key );
				if (slot.label == null) {
					slot.label = labels.getLabel( key );
				}
			}

			// Count the incoming edges of every slot
			final Collection<GraphSlot> slots
					= new ArrayList<>( self.slots.values() );

			// childCount ends up as the number of slots that list this slot among their parents.
			for (GraphSlot u : slots) {
				for (GraphSlot v : u.parents) {
					v.childCount++;
				}
			}

			// Topological order, newest first, then by id
			final Set<GraphSlot> available = new TreeSet<>(
					( s1, s2 ) -> {
						int cmp = -Comparisons.compare(
								s1.label.getTimestamp(), s2.label.getTimestamp() );

						if (cmp != 0) {
							return cmp;
						}
						return Comparisons.compare(
								s1.commit.getId(),
								s2.commit.getId() );
					} );

			// Kahn's algorithm: only slots that no slot names as a parent start out available, and
			// a parent joins once all its children are emitted, so ordered lists every child
			// before its parents. Among available slots the newest timestamp comes first, and ties
			// go by commit id.
			for (GraphSlot slot : slots) {
				if (slot.childCount == 0) {
					available.add( slot );
				}
			}

			while (!available.isEmpty()) {
				final Iterator<GraphSlot> i = available.iterator();
				final GraphSlot slot = i.next();
				i.remove();

				self.ordered.add( slot );

				for (GraphSlot succ : slot.parents) {
					if (--succ.childCount == 0) {
						available.add( succ );
					}
				}
			}

			// Relaxation
			// One-passed - slots are sorted.
			for (GraphSlot slot : self.ordered) {
				// Children precede parents in ordered, so a slot's kinds are complete before they
				// are pushed on, and one pass reaches every slot. Only the first parent, at index
				// 0, receives kinds without allParents.
				final GraphSlot[] succs = slot.parents;
				for (int x = 0;
				     x < succs.length; x++) {
					final GraphSlot s = succs[x];
					// In debug mode nothing is changed; relaxChecked only asserts that propagation
					// during traversal already delivered every kind.
					if (Debug.enabled) {
						relaxChecked(
								slot, s, x == 0 );
					} else {
						relax(
								slot, s, x == 0 );
					}
				}
			}

			// A slot left out of ordered, as a cycle among parent links would cause, fails this
			// check.
			Checks.check(
					self.ordered.size() == slots.size() );

			for (int i = 0;
			     i < self.ordered.size(); i++) {
				// index is the slot's position in ordered; findPath's queue and orderOf read it.
				self.ordered.get( i ).index = i;
			}

			return self;
		} );
	}

	private final CommitId node;
	private final GitRef primaryRef;
	private final GitRef secondaryRef;
	private final GitRef remoteRef;
	private final GitRef stashRef;
	private final GitRef extraRef;
	private final int depth;

	private final Classification classification;
	@NotNull
	private final GraphMapping mapping;

	/**
	 * Every collected ref mapped to its commit, plus NONE mapped to the head commit.
	 */
	private final Map<GitRef, CommitId> keyByRef
			= new HashMap<>();

	private final KindSet pending
			= new KindSet();
	private final List<GraphSlot> ordered
			= new ArrayList<>();

	/**
	 * Holds only kinds registered by attach, each at most once; KEY and HEAD slots are not listed.
	 */
	private final Map<RefKind, GraphSlot> slotByKind
			= new HashMap<>();
	private final Map<CommitId, GraphSlot> slots
			= new HashMap<>();

	@NotNull
	private final Layer layer;

	int order;

	private TrackingGraph(@NotNull CommitId node,
	                      @Nullable GitRef primaryRef,
	                      @Nullable GitRef secondaryRef,
	                      @Nullable GitRef remoteRef,
	                      @Nullable GitRef stashRef,
	                      @Nullable GitRef extraRef,
	                      int depth,
	                      @NotNull Classification classification,
	                      @NotNull GraphMapping mapping,
	                      @NotNull Layer layer ) {
		this.node = node;
		this.primaryRef = primaryRef;
		this.secondaryRef = secondaryRef;
		this.remoteRef = remoteRef;
		this.stashRef = stashRef;
		this.extraRef = extraRef;
		this.depth = depth;
		this.classification = classification;
		this.mapping = mapping;
		this.layer = layer;
	}

	@NotNull
	public CommitId getNode() {
		return node;
	}

	@Nullable
	public GitRef getPrimaryRef() {
		return primaryRef;
	}

	@Nullable
	public GitRef getSecondaryRef() {
		return secondaryRef;
	}

	@Nullable
	public GitRef getRemoteRef() {
		return remoteRef;
	}

	@Nullable
	public GitRef getStashRef() {
		return stashRef;
	}

	@Nullable
	public GitRef getExtraRef() {
		return extraRef;
	}

	public int getDepth() {
		return depth;
	}

	// METHODS

	public List select( @NotNull Collection<RefKind> kinds,
	                    @NotNull Filter filter ) {
		// (1) Forming root subset

		final Set<CommitId> rootKeys = new HashSet<>();
		// Roots are the slots that attach registered for the given kinds; kinds without such a
		// slot are skipped.
		for (RefKind kind : kinds) {
			final GraphSlot slot = slotByKind.get( kind );
			if (slot != null) {
				rootKeys.add( slot.commit );
			}
		}

		final Set<GraphSlot> queue = new HashSet<>();
		for (CommitId key : rootKeys) {
			queue.add( Checks.notNull(
					slots.get( key ) ) );
		}

		// (2) Walk in topological order along the first parents

		final List<CommitId> selected = new ArrayList<>();

		// Because ordered puts children first, a first parent queued here comes up later in the
		// same pass, so each root's first-parent chain is followed to its end. A slot the filter
		// rejects still passes its first parent on.
		for (GraphSlot slot : ordered) {
			if (!queue.contains( slot )) {
				continue;
			}
			if (filter.accept( slot )) {
				selected.add( slot.commit );
			}
			final GraphSlot[] parents = slot.parents;
			if (parents.length >= 1) {
				queue.add( parents[0] );
			}
		}

		return selected;
	}

	/**
	 * Returns a path from src along parent links to a commit in dest, listed source first, that
	 * uses the fewest non-first-parent steps. Returns null if no dest commit is reachable, and src
	 * alone if src is in dest.
	 */
	@Nullable
	public List findPath( @NotNull CommitId src,
	                      @NotNull Collection<CommitId> dest ) {
		// Slots in topological order; a non-first parent costs one step
		final Set<GraphSlot> queue = new TreeSet<>(
				( s1, s2 ) -> {
					Checks.check( s1 == s2 || s1.index != s2.index );
					return Integer.compare( s1.index, s2.index );
				} );

		final GraphSlot s = Checks.notNull( slots.get( src ) );
		queue.add( s );

		final Map<GraphSlot, PathStep> paths = new HashMap<>();
		// Source has no predecessor
		paths.put( s, new PathStep() );

		// Slots leave the queue in topological order, so a slot's distance is final when it is
		// taken. Example: A has parents B (first) and C, both have parent D, and dest is {D}. B
		// gets 0, C gets 1, and D keeps 0 through B, giving the path A, B, D.
		while (!queue.isEmpty()) {
			// (1) Acquire the first slot in topological order
			final GraphSlot slot = queue.iterator().next();
			queue.remove( slot );
			// (2) Destination reached: rebuild the path
			if (dest.contains( slot.commit )) {
				final List<CommitId> path = new ArrayList<>();
				for (GraphSlot i = slot;
				     i != null; ) {
					path.add( i.commit );
					i = paths.get( i ).previous;
				}
				Collections.reverse( path );
				return path;
			}
			// (3) Visit the parents
			final PathStep step = Checks.notNull( paths.get( slot ) );
			final GraphSlot[] parents = slot.parents;
			for (int i = 0;
			     i < parents.length; i++) {
				final GraphSlot parent = parents[i];
				queue.add( parent );

				final int distance = step.distance + (i == 0 ? 0 : 1);

				PathStep parentStep = paths.get( parent );
				if (parentStep == null) {
					parentStep = new PathStep();
					paths.put( parent, parentStep );
				}

				// On a tie the first slot that reached the parent is kept.
				if (parentStep.previous == null
				            || parentStep.distance > distance) {
					parentStep.previous = slot;
					parentStep.distance = distance;
				}
			}
		}
		// Not reached
		return null;
	}

	@NotNull
	public CommitLabel labelOf( @NotNull CommitId key ) {
		return Checks.notNull(
				slots.get( key ) ).label;
	}

	@NotNull
	public CommitState statusOf( @NotNull CommitId key ) {
		final GraphSlot slot = slots.get( key );
		return slot != null ? slot.state : CommitState.unknown;
	}

	@Nullable
	public Layer layerOf( @NotNull CommitId key ) {
		final GraphSlot slot = slots.get( key );
		return slot != null ? slot.layer : Layer.NONE;
	}

	public KindSet getPending() {
		return pending;
	}

	@Nullable
	public CommitId keyFor( @NotNull GitRef ref ) {
		return keyByRef.get( ref );
	}

	public Set<GitRef> getKeys() {
		return new HashSet<>(
				keyByRef.keySet() );
	}

	/**
	 * Requires a commit that has a slot; returns its position in the topological order.
	 */
	public int orderOf( CommitId key ) {
		return slots.get( key ).index;
	}

	@NotNull
	public Classification getClassification() {
		return classification;
	}

	@NotNull
	public GraphMapping getMapping() {
		return mapping;
	}

	@NotNull
	public Layer getLayer() {
		return layer;
	}

	/**
	 * Goes through slotFor, so an unknown commit gains a new slot that has no place in ordered.
	 */
	@NotNull
	public NodeModel modelOf( CommitId node ) {
		return slotFor( node ).model;
	}

	final GraphSlot slotFor( CommitId src ) {
		GraphSlot node = slots.get( src );

		if (node == null) {
			node = new GraphSlot( src );

			slots.put( src, node );
		}
		return node;
	}

	// METHODS (internal)

	private void attach( @Nullable GitRef ref,
	                     @NotNull RefKind kind,
	                     @NotNull List<CommitId> roots,
	                     @NotNull RefSnapshot refs ) {
		if (ref == null) {
			return;
		}

		final CommitId root = refs.resolve( ref );

		// A ref that does not resolve adds no root and no kind.
		if (root == null) {
			return;
		}

		final GraphSlot node
				= attachNode( root, kind, roots );

		// Each kind may be attached through attach only once per graph.
		Checks.check( slotByKind.put( kind, node ) == null );
	}

	@Nullable
	private GraphSlot attachNode( @Nullable CommitId root,
	                              @NotNull RefKind kind,
	                              @NotNull List<CommitId> roots ) {
		if (root == null) {
			return null;
		}

		// roots is a list, so this check keeps a commit from becoming a root twice when several
		// kinds point at it.
		if (!roots.contains( root )) {
			roots.add( root );
		}

		final GraphSlot node = slotFor( root );

		node.kinds.add( kind );

		pending.add( kind );

		return node;
	}

	/**
	 * Breadth-first from src along parents, re-queuing a parent only when relax gave it a new
	 * kind; viewed expands each slot at most once per call.
	 */
	private static void propagate( GraphSlot src ) {
		final Set<GraphSlot> viewed = new HashSet<>();

		final List<GraphSlot> queue = new ArrayList<>();

		queue.add( src );

		while (!queue.isEmpty()) {
			final GraphSlot node = queue.remove( 0 );

			if (!viewed.add( node )) {
				continue;
			}

			final GraphSlot[] succ = node.parents;

			for (int i = 0;
			     i < succ.length; i++) {
				final GraphSlot edge = succ[i];

				if (relax( node, edge, i == 0 )) {
					queue.add( edge );
				}
			}
		}
	}

	/**
	 * Copies src's kinds to dest, except that a non-first parent gets only kinds with allParents;
	 * returns whether dest gained any kind.
	 */
	private static boolean relax( GraphSlot src,
	                              GraphSlot dest,
	                              boolean first ) {
		boolean fresh = false;
		for (RefKind kind : RefKind.ALL) {
			if (!src.kinds.contains( kind )) {
				continue;
			}
			// Kinds that do not follow all parents go to the first parent only.
			if (!first
			    && !kind.allParents) {
				continue;
			}
			if (!dest.kinds.contains( kind )) {
				dest.kinds.add( kind );

				fresh = true;
			}
		}
		return fresh;
	}

	// DEBUGGING ONLY

	private static void relaxChecked( GraphSlot src,
	                                  GraphSlot dest,
	                                  boolean first ) {
		// Changes nothing: fails a check on the first kind that relax would still add to dest.
		for (RefKind kind : RefKind.ALL) {
			if (!src.kinds.contains( kind )) {
				continue;
			}
			// Kinds that do not follow all parents go to the first parent only.
			if (!first
			    && !kind.allParents) {
				continue;
			}
			if (!dest.kinds.contains( kind )) {
				Checks.check(
						dest.kinds.contains( kind ) );
			}
		}
	}

	// UTILS

	private static Set<CommitId> collectKeys(
			@NotNull CommitGraph graph,
			@NotNull LabelProvider labels ) {
		final Set<CommitId> keys = new HashSet<>();

		// A key commit whose label fails to load is logged at debug level and dropped, so it never
		// becomes a root.
		for (CommitId key : graph.getKeyCommits()) {
			try {
				labels.getLabel( key );

				keys.add( key );
			} catch (GitException ex) {
				LOG.debug( ex::getMessage );
			}
		}
		return keys;
	}

	/**
	 * Fills the slot of each commit the walker visits and carries its kinds to its parents; goes
	 * on into the parents while the depth budget lasts and the commit lacks a pending kind.
	 */
	static final class Visitor implements CommitWalker.CommitVisitor {
		private final TrackingGraph graph;
		private final LabelProvider labels;
		private final LayerRegistry registry;
		private final KindSet pending;
		private final int depth;

		Visitor( TrackingGraph graph, LabelProvider labels, LayerRegistry registry,
		         KindSet pending, int depth ) {
			this.graph = graph;
			this.labels = labels;
			this.registry = registry;
			this.pending = pending;
			this.depth = depth;
		}

		@Override
		public boolean visit( CommitId commit, int index, CommitWalker.Node node ) throws GitException {
			final GraphSlot slot = graph.slotFor( commit );
			slot.label = labels.getLabel( commit );
			slot.layer = registry.getLayer( commit );
			final Verdict verdict = graph.classification.verdictOf( commit );
			slot.state = verdict == null ? CommitState.unknown
					: verdict == Verdict.good ? CommitState.good : CommitState.bad;

			final List<GraphSlot> parents = new ArrayList<>();
			node.forEachParent( ( parent, position, loaded ) -> parents.add( graph.slotFor( parent ) ) );
			slot.parents = parents.toArray( new GraphSlot[0] );
			// Kinds this commit already holds flow at once to its parents and on through any slots
			// already linked.
			propagate( slot );

			// complete stays true only if the slot holds every pending kind.
			boolean complete = true;
			for (RefKind kind : RefKind.ALL) {
				complete &= !pending.contains( kind ) || slot.kinds.contains( kind );
			}
			// With depth 3 the budget allows going on after visits with index 0 and 1 but not
			// after index 2; a depth of 1 or less never goes on.
			return index + 1 < depth && !complete;
		}
	}
}
