/*
 * Builds a clickable container that takes over an existing RelativeLayout found by id in an
 * Activity. It moves that layout's children into itself, takes a standard Button's background and
 * text colors, and swaps itself into the layout's old slot in the parent under the same id. The
 * setters then find a child by id inside this button and update its text or image only when the
 * child has the matching type.
 */
package com.bb.corelib.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//
// An image text button is an ImageView and a TextView put inside a RelativeLayout
// and with the background of a standard button.
//
public class ImageTextButton extends RelativeLayout {
    /**
     * Precondition: index_container must name a RelativeLayout already in the activity's view
     * hierarchy; otherwise the constructor returns early and this view is never attached anywhere.
     */
    public ImageTextButton(Activity parent, int index_container) {
        super(parent);

        if (isInEditMode())
            return;

        View vinner = parent.findViewById(index_container);
        if (false == (vinner instanceof RelativeLayout))
            return;

        RelativeLayout inner = (RelativeLayout) vinner;

        // Reusing the inner layout's params makes this view take the same size and layout rules in
        // the parent.
        ViewGroup.LayoutParams lp = inner.getLayoutParams();
        setLayoutParams(lp);

        // A throwaway Button supplies the theme's default button background and text colors, so
        // the container looks like a normal button.
        Button lemptybutton = new Button(parent);
        Drawable drawable = lemptybutton.getBackground();
        setBackgroundDrawable(drawable);

        // Child 0 is detached before addView because a view may have only one parent. Moving an
        // ImageView then a TextView keeps that order, and the loop ends once the inner layout is
        // empty.
        for (;;) {
            if (inner.getChildCount() <= 0)
                break;

            View vcurrent = inner.getChildAt(0);

            inner.removeViewAt(0);

            addView(vcurrent);

            if (vcurrent instanceof TextView) {
                TextView currenttextview = (TextView) vcurrent;
                ColorStateList colorstatelist = lemptybutton.getTextColors();
                currenttextview.setTextColor(colorstatelist);
            }

            // Children ignore clicks and focus so every touch and focus change goes to this
            // container, which acts as the single button.
            vcurrent.setClickable(false);
            vcurrent.setFocusable(false);
            vcurrent.setFocusableInTouchMode(false);
        }

        //
        // remove all views from the inner container
        //
        inner.removeAllViews();

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(false);

        //
        // now inside the parent, we replace the inner container with this object
        //

        ViewGroup vparent  = (ViewGroup) vinner.getParent();
        // The index is read before removal so this view lands in the same slot. Reusing the id
        // lets later findViewById calls return this button.
        int index = vparent.indexOfChild(vinner);
        vparent.removeView(vinner);
        vparent.addView(this, index);
        setId(index_container);
    }

    /**
     * Silently does nothing when the id is absent from this button's subtree or names a view that
     * is not a TextView.
     */
    public void setText(int id, CharSequence text) {
        View view = findViewById(id);
        if (null == view)
            return;

        if (false == (view instanceof TextView))
            return;

        TextView textview = (TextView) view;
        textview.setText(text);
    }

    public void setImageDrawable(int id, Drawable drawable) {
        View view = findViewById(id);
        if (null == view)
            return;

        if (false == (view instanceof ImageView))
            return;

        ImageView imageview = (ImageView) view;
        imageview.setImageDrawable(drawable);
    }

    public void setImageResource(int id, int image_resource_id) {
        View view = findViewById(id);
        if (null == view)
            return;

        if (false == (view instanceof ImageView))
            return;

        ImageView imageview = (ImageView) view;
        imageview.setImageResource(image_resource_id);
    }
}
