package net.selsania.korona.pos.calculations.core.masterdata;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

public record HierarchyPath<@NonNull T>(List<@NonNull T> parents, T value)
      implements Serializable {

   public HierarchyPath {
      // Copies the list so later changes to the caller's list don't show. List.copyOf also throws
      // on a null list or null element.
      parents = List.copyOf(parents);
      Objects.requireNonNull(value);
   }

   // the last given node becomes the value, all nodes before it (starting with root) the parents
   @SafeVarargs
   public HierarchyPath(T root, T... nodes) {
      // For (a, b, c) the parents are [a, b] and the value is c. For (a) alone the parents are
      // empty.
      this(
            nodes.length == 0 ? List.of()
                              : Stream.concat(Stream.of(root), Arrays.stream(nodes, 0, nodes.length - 1)).toList(),
            nodes.length == 0 ? root : nodes[nodes.length - 1]
      );
   }

   public HierarchyPath<T> append(T newNode) {
      return new HierarchyPath<>(stream().toList(), newNode);
   }

   public HierarchyPath<T> concat(HierarchyPath<T> other) {
      // This path's value becomes a parent. For example, [a]b concat [c]d gives parents [a, b, c]
      // and value d.
      return new HierarchyPath<>(Stream.concat(stream(), other.parents.stream()).toList(), other.value);
   }

   public boolean contains(T check) { return indexOf(check) >= 0; }

   // position within the whole path, the value being at the last position
   public int indexOf(T check) {
      // The value is checked first, so it wins over an equal parent. Absent nodes give -1.
      return Objects.equals(value, check) ? parents.size() : parents.indexOf(check);
   }

   public Stream<T> stream() { return Stream.concat(parents.stream(), Stream.of(value)); }
}
