/*
 * Holds the fields shared by the item classes; each subclass constructor fills them, including
 * itemType.
 */
package dorvetro;

import java.io.Serializable;

public abstract class BaseItem implements Serializable {
	public String id;
	public String icon;
	public String name;
	public String packageName;
	public String url;
	public int type;
	public int itemType;

	protected BaseItem() {
	}
}
