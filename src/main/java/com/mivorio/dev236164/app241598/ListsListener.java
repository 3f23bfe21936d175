/*
 * Callback that receives a list as it was before a change and as it is after, in that order.
 */
package com.mivorio.dev236164.app241598;

import java.util.List;

public interface ListsListener {
	void update(List oldList, List newList);
}
