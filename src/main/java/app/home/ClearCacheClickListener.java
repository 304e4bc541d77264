/*
 * Confirm action of the clear-cache dialog. It empties the avatar, question and image loader
 * caches held by MoreFragment, then shows a short success toast.
 */
package app.home;

import android.content.DialogInterface;
import android.widget.Toast;

class ClearCacheClickListener implements DialogInterface.OnClickListener {

    final MoreFragment owner;

    ClearCacheClickListener(MoreFragment moreFragment) {
        this.owner = moreFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.avatarLoader.clearCache();
        this.owner.questionLoader.clearCache();
        this.owner.imageLoader.clearCache();
        Toast.makeText(this.owner.getActivity(), "清除缓存成功!", Toast.LENGTH_SHORT).show();
    }
}
