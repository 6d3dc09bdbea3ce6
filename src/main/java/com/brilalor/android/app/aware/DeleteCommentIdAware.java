/*
 * Declares a single setter through which an implementer receives a deleted comment id.
 */
package com.brilalor.android.app.aware;

public interface DeleteCommentIdAware {
	void setDeletedCommentId(int deletedCommentId);
}
