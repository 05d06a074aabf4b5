/*
 * Pairs a value with a StoreTag; the tag is transient, so Java serialization leaves it out.
 */
package app.store.api;

public class Holder {

  public transient StoreTag tag;

  public Object value;

  public StoreTag getTag() {
    return tag;
  }

  public void setTag(StoreTag tag) {
    this.tag = tag;
  }

  public void setValue(Object value) {
    this.value = value;
  }
}
