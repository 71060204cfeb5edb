/*
 * Offers typed read and write access to a tree of TLV elements held by a Container. Support wraps
 * one element list through an ElementListRef. The root uses a fixed reference to the container's
 * elements. get on a constructed tag returns a child Support whose list is either an existing
 * element's list or one created on the first write. Reads never create elements, and every write
 * method calls the shared ModificationListener with the Support that was changed. Children keep
 * the parent's container and listener.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.zvt.messages.Container;

import org.jspecify.annotations.Nullable;

public sealed interface AutoContainer permits KnownMessage.ContainerAutoField, AutoContainer.Support {
  void clear();

  void clear(KnownTag tag);

  AutoContainer get(KnownTag.Constructed tag);

  <T> T get(KnownTag.Primitive<T> tag);

  <T> List<T> getEntries(Converter<? extends T> converter);

  <T> List<? extends T> getList(KnownTag.Primitive<T> tag);

  boolean has(KnownTag tag);

  boolean isEmpty();

  <T> void set(KnownTag.Primitive<T> tag, T value);

  <T> void setEntries(Converter<? super T> converter, List<? extends T> value);

  <T> void setList(KnownTag.Primitive<T> tag, List<? extends T> value);

  /**
   * Maps values of T to and from elements. canConvert decides which tags getEntries collects and
   * which setEntries replaces.
   */
  interface Converter<T> {
    boolean canConvert(Container.Tag tag);

    Container.Element fromValue(T value);

    T toValue(Container.ConstructedElement element);

    T toValue(Container.PrimitiveElement element);
  }

  final class Support implements AutoContainer {
    private final Container container;
    private final ElementListRef elementsRef;
    private final ModificationListener modificationListener;
    /**
     * Null only for the root made by create; getRoot follows this chain upward.
     */
    private final Support parent;

    private Support(ElementListRef elementsRef, Container container, Support parent, ModificationListener modificationListener) {
      this.elementsRef = Objects.requireNonNull(elementsRef);
      this.container = container;
      this.parent = parent;
      this.modificationListener = modificationListener;
    }

    @Override
    public void clear() {
      if (elementsRef.isSet()) {
        elementsRef.list().clear();
      }
      // Notifies even when the reference is unset and nothing was removed.
      notifyModified();
    }

    @Override
    public void clear(KnownTag tag) {
      if (elementsRef.isSet()) {
        elementsRef.list().removeAllOf(tag.tag());
      }
      notifyModified();
    }

    @Override
    public Support get(KnownTag.Constructed tag) {
      ElementListRef ref;
      if (elementsRef.isSet()) {
        // Only the first element with the tag is used, and the cast throws ClassCastException if
        // that element is primitive. Each call returns a new child Support.
        ref = ref(tag, (Container.ConstructedElement) elementsRef.list().firstOf(tag.tag()));
      } else {
        ref = ref(tag, null);
      }
      return new Support(ref, container, this, modificationListener);
    }

    @Override
    public <T> @Nullable T get(KnownTag.Primitive<T> tag) throws IllegalArgumentException {
      if (!elementsRef.isSet()) {
        return null;
      }
      // A first match that is constructed throws ClassCastException here. Later matches are
      // ignored.
      Container.PrimitiveElement element = (Container.PrimitiveElement) elementsRef.list().firstOf(tag.tag());
      if (element == null) {
        return null;
      }
      return element.get(tag.fieldFormat());
    }

    @Override
    public <T> List<T> getEntries(Converter<? extends T> converter) {
      ArrayList<T> ret = new ArrayList<>();
      if (elementsRef.isSet()) {
        // Both element kinds are passed, in list order, to the matching toValue overload.
        elementsRef.list().visit(new Container.ElementVisitor<RuntimeException>() {
          @Override
          public void visitConstructedElement(Container.ConstructedElement element) {
            if (converter.canConvert(element.getTag())) {
              ret.add(converter.toValue(element));
            }
          }

          @Override
          public void visitPrimitiveElement(Container.PrimitiveElement element) {
            if (converter.canConvert(element.getTag())) {
              ret.add(converter.toValue(element));
            }
          }
        });
      }
      return ret;
    }

    @Override
    public <T> List<? extends T> getList(KnownTag.Primitive<T> primitive) throws IllegalArgumentException {
      Container.Tag tag = primitive.tag();
      ArrayList<T> ret = new ArrayList<>();
      if (elementsRef.isSet()) {
        // Constructed elements are skipped even when their tag matches.
        elementsRef.list().visit(new Container.ElementVisitor<IllegalArgumentException>() {
          @Override
          public void visitConstructedElement(Container.ConstructedElement element) {
          }

          @Override
          public void visitPrimitiveElement(Container.PrimitiveElement element) throws IllegalArgumentException {
            if (element.isTag(tag)) {
              ret.add(element.get(primitive.fieldFormat()));
            }
          }
        });
      }
      return ret;
    }

    @Override
    public boolean has(KnownTag tag) {
      return elementsRef.isSet() && elementsRef.list().firstOf(tag.tag()) != null;
    }

    @Override
    public boolean isEmpty() {
      return !elementsRef.isSet() || elementsRef.list().isEmpty();
    }

    @Override
    public <T> void set(KnownTag.Primitive<T> tag, T value) {
      // Removes every element with the tag before adding, so the tag ends up with at most one
      // entry. For example, two existing entries and a null value leave none.
      if (elementsRef.isSet()) {
        elementsRef.list().removeAllOf(tag.tag());
      }
      // Only a non-null value calls list(), so setting null under an absent constructed tag
      // creates nothing.
      if (value != null) {
        Container.PrimitiveElement element = Container.PrimitiveElement.create(tag.tag());
        elementsRef.list().add(element);
        element.set(tag.fieldFormat(), value);
      }
      notifyModified();
    }

    @Override
    public <T> void setEntries(Converter<? super T> converter, List<? extends T> value) {
      if (elementsRef.isSet()) {
        // Removes every element whose tag the converter accepts, whether or not the new list holds
        // a matching value.
        Iterator<Container.Element> it = elementsRef.list().iterator();
        while (it.hasNext()) {
          Container.Element element = it.next();
          if (converter.canConvert(element.getTag())) {
            it.remove();
          }
        }
      }
      // A null value list throws NullPointerException. An empty one under an absent constructed
      // tag creates no element.
      for (T v : value) {
        elementsRef.list().add(converter.fromValue(v));
      }
      notifyModified();
    }

    @Override
    public <T> void setList(KnownTag.Primitive<T> primitive, List<? extends T> value) {
      Container.Tag tag = primitive.tag();
      if (elementsRef.isSet()) {
        elementsRef.list().removeAllOf(tag);
      }
      for (T v : value) {
        // Null entries are skipped, so the tag gets one element per non-null value. Unlike in set,
        // each element is filled before it is added.
        if (v != null) {
          Container.PrimitiveElement element = Container.PrimitiveElement.create(tag);
          element.set(primitive.fieldFormat(), v);
          elementsRef.list().add(element);
        }
      }
      notifyModified();
    }

    protected Container getContainer() {
      return container;
    }

    protected Support getParent() {
      return parent;
    }

    protected Support getRoot() {
      if (parent != null) {
        return parent.getRoot();
      } else {
        return this;
      }
    }

    /**
     * Creates the constructed element in the parent list only on first write access.
     */
    private ElementListRef lazyRef(KnownTag.Constructed tag) {
      // The parent's call to list() may itself be lazy, so a first write to root.get(A).get(B)
      // creates A in the root and then B inside A.
      return new ElementListRef() {
        private Container.ElementList elements;

        @Override
        public boolean isSet() {
          return elements != null;
        }

        @Override
        public Container.ElementList list() {
          // Once created, the element's list is cached and reused on later calls.
          if (elements == null) {
            Container.ConstructedElement element = Container.ConstructedElement.create(tag.tag());
            Support.this.elementsRef.list().add(element);
            elements = element.getElements();
          }
          return elements;
        }
      };
    }

    private void notifyModified() {
      if (modificationListener != null) {
        modificationListener.notifyModified(this);
      }
    }

    private ElementListRef ref(KnownTag.Constructed tag, Container.ConstructedElement element) {
      if (element != null) {
        return staticRef(element.getElements());
      } else {
        return lazyRef(tag);
      }
    }

    protected static Support create(Container container, ModificationListener listener) {
      return new Support(staticRef(container.getElements()), container, null, listener);
    }

    private static ElementListRef staticRef(Container.ElementList list) {
      // Always reports set, so reads and removals go straight to the given list.
      return new ElementListRef() {

        @Override
        public boolean isSet() {
          return true;
        }

        @Override
        public Container.ElementList list() {
          return list;
        }
      };
    }

    public interface ModificationListener {
      void notifyModified(AutoContainer container);
    }

    private interface ElementListRef {
      boolean isSet();

      Container.ElementList list();
    }
  }
}
