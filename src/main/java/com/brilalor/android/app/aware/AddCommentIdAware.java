/*
 * Declares a single setter through which an implementer receives an added comment id.
 */
package com.brilalor.android.app.aware;

public interface AddCommentIdAware {
	void setAddCommentId(int id);
}
