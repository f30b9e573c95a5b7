// Stand-in for the Tencent IM SDK and its service: told of group tips in the logged-in user's groups.
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
