/*
 * Callback that reports a result code together with an untyped list of items.
 */
package us.renbenix.edit.sdk.core;

import java.util.List;

public interface ListResultListener {

	public void onItemsResult(int result, List items);
}
