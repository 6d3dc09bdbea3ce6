/*
 * Declares a single setter through which an implementer receives a list of MyActionItem entries.
 */
package com.brilalor.android.app.aware;

import com.brilalor.android.app.model.MyActionItem;

import java.util.List;

public interface MyActionItemsAware {
	public void setMyActionItems(List<MyActionItem> myActionItems);
}
