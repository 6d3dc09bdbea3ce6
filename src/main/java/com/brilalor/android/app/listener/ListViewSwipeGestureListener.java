package com.brilalor.android.app.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.brilalor.android.app.R;
import com.brilalor.android.app.model.StateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch listener that slides a list row sideways to reveal action buttons. A right swipe shows
 * ping and give-badge actions, and a left swipe shows status actions. At most one row is open at a
 * time, and the next ACTION_DOWN on the list closes it.
 */
public class ListViewSwipeGestureListener implements View.OnTouchListener {


	  // Cached ViewConfiguration and system-wide constant values
	  private int slop;

	  // Fixed properties
	  private ListView listView;
	  private TouchCallbacks touchCallbacks;
	  /**
	   * Starts below 2 so that the first onTouch reads the real list width, because the list may
	   * not be laid out yet at construction.
	   */
	  private int viewWidth = 1;
	  private int actionItemWidth=1;

	  /**
	   * Set on each ACTION_DOWN that does not close an open row. Item clicks and every action
	   * click report this value.
	   */
	  private int listRowPosition;

	  // Transient properties
	  private float downX;
	  private float downY;

	  private ViewGroup downViewParent;
	  private ViewGroup oldDownViewParent;
	  private ViewGroup downView;
	  /**
	   * Non-null while a row shows its actions. It is kept across ACTION_UP, so the row stays open
	   * until the next ACTION_DOWN or an action click.
	   */
	  private ViewGroup oldDownView;
	    
	  private ViewGroup pingActionView;
	  private ViewGroup giveBadgeActionView;
	  private ViewGroup pendingActionView;
	  private ViewGroup doingActionView;
	  private ViewGroup nextActionView;
	  private ViewGroup doneActionView;
	  
	  private VelocityTracker velocityTracker;
	  private boolean swiping;
	  
	  private int actionItemHeight=1;
	  /**
	   * True from the end of the slide-out animation until the slide-back animation ends. While
	   * true, item clicks are swallowed.
	   */
	  private boolean optionsDisplay=false;
	  
	  private boolean canPing=false;
	  private boolean canStatus=false;
	  private boolean canGiveBadge=false;
	  private StateType currentState;
	  
	  private Context context;
	  
	  
	  //Values to be modified as per requirement
	  private String pingText;
	  private String giveBadgeText;
	  private String pendingText;
	  private String doingText;
	  private String doneText;
	  private String nextText;
	  
	  private int pingDrawable;
	  private int giveBadgeDrawable;
	  private int pendingDrawable;
	  private int doingDrawable;
	  private int doneDrawable;
	  private int nextDrawable;
	  
	  private int pingColor;
	  private int giveBadgeColor;
	  private int pendingColor;
	  private int doingColor;
	  private int doneColor;
	  private int nextColor;
	  
	  private static final String TAG = ListViewSwipeGestureListener.class.getSimpleName();
	  
	  /**
	   * The callback interface used by {@link ListViewSwipeGestureListener} to inform its client
	   * about a successful ping action or status change
	   */
	  
	  public interface TouchCallbacks {
	    /**
	     * Called whether to perform action or no
	     */
	    boolean canPing(int position);
	    boolean canGiveBadge(int position);
	    boolean canChangeStatus(int position);
	    StateType getCurrentStatus(int position);
	    /**
	     * Receives listRowPosition from the last tracked ACTION_DOWN, not the position argument of
	     * onItemClick.
	     */
	    void OnClickListView(int position);
	    void onPingClicked(int position); 
	    void onGiveBadgeClicked(int position); 
	    void onStatusClicked(int position, StateType currentStatus); 
	  }

	  /**
	   * Constructs a new swipe-to-ping/status touch listener for the given list view.
	   * 
	   * @param listView The list view.
	   * @param Callbacks The callback to trigger when the user has done ping/status action or clicked a list item.
	   * @param context The activity used to load resources and inflate action views.
	   */
	  public ListViewSwipeGestureListener(ListView listView, TouchCallbacks Callbacks, Activity context) {
	    ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
	    // Twice the platform slop, so a swipe needs more travel than a normal drag. For example, 8
	    // px becomes 16 px. The same value limits downward movement during ACTION_MOVE.
	    slop = vc.getScaledTouchSlop()*2;
	    this.listView = listView;
	    this.context=context;
	    this.touchCallbacks = Callbacks;
	    
	    pingText=this.context.getResources().getString(R.string.swipe_action_ping);
	    giveBadgeText=this.context.getResources().getString(R.string.swipe_action_give_badge);
	    pendingText=this.context.getResources().getString(R.string.swipe_action_pending);
	    doingText=this.context.getResources().getString(R.string.swipe_action_doing);
	    doneText=this.context.getResources().getString(R.string.swipe_action_done);
	    nextText=this.context.getResources().getString(R.string.swipe_action_next);
	    
	    pingDrawable=R.drawable.ping;
	    giveBadgeDrawable=R.drawable.givebadge;
	    pendingDrawable=R.drawable.pending;
	    doingDrawable=R.drawable.doing;
	    doneDrawable=R.drawable.done;
	    nextDrawable=R.drawable.next;
	    
	    pingColor=this.context.getResources().getColor(R.color.swipe_action_ping);
	    giveBadgeColor=this.context.getResources().getColor(R.color.swipe_action_give_badge);
	    pendingColor=this.context.getResources().getColor(R.color.swipe_action_pending);
	    doingColor=this.context.getResources().getColor(R.color.swipe_action_doing);
	    doneColor=this.context.getResources().getColor(R.color.swipe_action_done);
	    nextColor=this.context.getResources().getColor(R.color.swipe_action_next);
	    
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Item clicks are ignored while action views are shown.
					if(!optionsDisplay)
					{
						touchCallbacks.OnClickListView(listRowPosition);
					}
			}
		});
	  }
	 
	  /**
	   * This method checks whether the user has touched any list item or not. If yes, resets the position of the
	   * list item to initial position. We want to reset the position of touched item only.
	   */
	  public void resetViewIfAny()
	  {
			if(oldDownView!=null)
			{
				// The row reference and click handlers are cleared immediately, but the action
				// views are removed only when the slide-back animation ends.
				resetListItemPosition(oldDownViewParent, oldDownView);
				
				oldDownView=null;
				oldDownViewParent=null;
				
				if(pingActionView!=null)
					pingActionView.setOnClickListener(null);
				if(giveBadgeActionView!=null)
					giveBadgeActionView.setOnClickListener(null);
				if(pendingActionView!=null)
					pendingActionView.setOnClickListener(null);
				if(doingActionView!=null)
					doingActionView.setOnClickListener(null);
				if(nextActionView!=null)
					nextActionView.setOnClickListener(null);
				if(doneActionView!=null)
					doneActionView.setOnClickListener(null);
				
				pingActionView= null;
				giveBadgeActionView= null;
				pendingActionView= null;
				doingActionView= null;
				nextActionView= null;
				doneActionView= null;
			}
	  }
	  
	  @Override
	  public boolean onTouch(View view, MotionEvent event) {
	    if (viewWidth < 2) {
	      viewWidth = listView.getWidth();
	      // Each action view is a quarter of the list width, for example 1080 / 4 = 270 px.
	      actionItemWidth = viewWidth/4;
	    }

	    switch (event.getActionMasked()) {
	      case MotionEvent.ACTION_DOWN: {
	    	  
	    	// A down on the list while a row is open only closes that row. The cancel stops the
	    	// list from turning this touch into a click. No tracker is obtained, so the rest of
	    	// this gesture is ignored.
	    	if(oldDownView!=null)
	    	{
	    		resetViewIfAny();
	    		
	    		//Reset ListView Click Event
	    		
	    		MotionEvent cancelEvent = MotionEvent.obtain(event);
	    		  // ACTION_CANCEL keeps the original pointer index in the index bits.
	    		  cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
		        	        (event.getActionIndex()
		        	                << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		        listView.onTouchEvent(cancelEvent);
		        cancelEvent.recycle();
		        break;
	    	}
	    	else
	    	{
	    	//get current event list row position
	    	listRowPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
	    	  // If we don't have valid position, don't do anything.
	         if (listRowPosition < 0) {
	          // pointToPosition gives a negative value when no row is under the touch, and such a
	          // touch is not tracked.
	          break;
	        }    
	         
	        	//Check state of current touch
				canPing=touchCallbacks.canPing(listRowPosition);
				// Together with canPing above, these values are read once per ACTION_DOWN and
				// govern the whole gesture.
				canGiveBadge=touchCallbacks.canGiveBadge(listRowPosition);
				canStatus=touchCallbacks.canChangeStatus(listRowPosition);
				currentState=touchCallbacks.getCurrentStatus(listRowPosition);
	         
	          final Rect rect = new Rect();
	          int childCount = listView.getChildCount();
	          // Touch position relative to the list view ("rawX - locationOnScreen"), used to find the touched row.
	          int[] listViewCoords = new int[2];
	          listView.getLocationOnScreen(listViewCoords);
	          // For example, a list at screen y 200 touched at raw y 350 gives y 150, which is in
	          // the same coordinates as the child hit rects.
	          int x = (int) event.getRawX() - listViewCoords[0];
	          int y = (int) event.getRawY() - listViewCoords[1];
	 
	          for (int i = 0; i < childCount; i++) {
	            // Every visible row must be a ViewGroup, or this cast throws.
	            final ViewGroup child = (ViewGroup) listView.getChildAt(i);
	              child.getHitRect(rect);
	              if (rect.contains(x, y)) {
	            	  // The row receives the action views, while its container child is what
	            	  // slides.
	            	  downViewParent = child;
		              downView = (ViewGroup) child.findViewById(R.id.list_display_view_container); 
	                  break;
	              }
	          }
	 
	          // Tracking starts only if a container was found and at least one action is allowed.
	          // Otherwise the tracker stays null, and ACTION_MOVE and ACTION_UP do nothing.
	          if (downView != null && (canPing ||canStatus || canGiveBadge)) {
	            downX = event.getRawX();
	            downY = event.getRawY();
	            velocityTracker = VelocityTracker.obtain();
	            velocityTracker.addMovement(event);
	            // The row height is the vertical tolerance for a swipe and the height of every
	            // action view.
	            actionItemHeight=downView.getHeight();
	          }
	          break;
	        }
	    	}
	      case MotionEvent.ACTION_CANCEL:
	      case MotionEvent.ACTION_UP: {
	        // Releasing the tracker ends the gesture, so later moves are ignored until the next
	        // tracked down.
	        if (velocityTracker != null ) {
	          velocityTracker.addMovement(event);
	          velocityTracker.computeCurrentVelocity(1000);
	          velocityTracker.recycle(); 
	          velocityTracker=null;
	         
	          downX = 0;
	          downY = 0;
	          downView = null;    
	          swiping = false;
	        }

	        break;
	      }

	      case MotionEvent.ACTION_MOVE: {
	        float deltaX = event.getRawX() - downX;
	        float deltaY = event.getRawY() - downY;
	        // Only downward movement past slop is rejected here. Upward movement is limited by the
	        // row-height test below.
	        if( (deltaY > slop) || velocityTracker == null){        	
	        	break;
	        }
	        velocityTracker.addMovement(event);
	        
	        // A swipe starts once per gesture, when horizontal travel exceeds slop and vertical
	        // travel stays within one row height.
	        if (Math.abs(deltaX) > slop && !swiping && (canPing || canStatus || canGiveBadge) && (Math.abs(deltaY) < actionItemHeight)) {
	          swiping = true;

	         //swipeDirection returns true if user has swipped list row from left to right. 
	          boolean swipeDirection=deltaX>0;
	          
	          //Resetting vertical scrolling to horizontal swiping. 
	          listView.requestDisallowInterceptTouchEvent(true);
	          
	          // Sending a cancel makes the list drop the pending press or scroll for this gesture.
	          MotionEvent cancelEvent = MotionEvent.obtain(event);
	          cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
	        	        (event.getActionIndex()
	        	                << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
	          listView.onTouchEvent(cancelEvent);
	          cancelEvent.recycle();
	         
	          // A right swipe needs ping or badge permission, and a left swipe needs status
	          // permission. If neither applies, swiping is still set but nothing is shown.
	          if((canPing && swipeDirection) || (canGiveBadge && swipeDirection) || (canStatus && !swipeDirection))
	          {
	        	  // This must run before the translation, because the translation's end handler
	        	  // attaches listeners to the views created here.
	        	  setupActionView(swipeDirection);
	        	  doListItemTranslation(swipeDirection);
	          }
	        }
	        
	        break;
	      }
	    }
	    // Always returns false, so the list still receives every event and handles scrolling and
	    // clicks itself.
	    return false;
	  }
	  
	  /**
	   * Resets the position of the list item to the initial position and removes the added action views.
	   * @param tempView_parent row containing the action views
	   * @param tempView list item view to move back
	   */
	  private void resetListItemPosition(final ViewGroup tempView_parent, final ViewGroup tempView)
	  {
		  // Slides the row back fully opaque. The action views are removed by id only after the
		  // animation ends, so they stay visible behind the moving row.
		  ViewPropertyAnimator.animate(tempView)			  
      		.translationX(0)
      		.alpha(1)
           .setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					
					// remove all added children
					int count = tempView_parent.getChildCount();
					// Children are collected first, because removing them while iterating by index
					// would shift indices and skip views.
					List<View> childViews = new ArrayList<View>();
					for (int i = 0; i < count; i++) {
						final View childView = tempView_parent.getChildAt(i);

						if (childView != null)
							childViews.add(childView);
					}
					for (final View childView : childViews) {
						if (childView.getId() == R.id.ping_handle
								|| childView.getId() == R.id.give_badge_handle
								|| childView.getId() == R.id.pending_handle
								|| childView.getId() == R.id.next_handle
								|| childView.getId() == R.id.doing_handle
								|| childView.getId() == R.id.done_handle) {
							tempView_parent.removeView(childView);
						}
					}
					
					optionsDisplay=false;
				}
			});
	  }
	  
	  /**
	   * Slides the touched list item to reveal the action views and attaches their click handlers.
	   * @param swipeRight Direction to move list 
	   */
	  private void doListItemTranslation(final boolean swipeRight) {
	    // Remembers the opened row so that the next down or an action click can close it.
	    oldDownView=downView;
	    oldDownViewParent=downViewParent;
	    
	  //Check Ping Action Display
   	  int dismissValue=0;

   	  // A right offset of two widths exposes ping and badge, one width exposes ping or badge
   	  // alone, and zero means no slide. For example, with a width of 270 px, right is 540 and
   	  // left is -810, matching the three status views.
   	  if(canPing && canGiveBadge)
   		  dismissValue=actionItemWidth * 2;
   	  else if(canPing || canGiveBadge)
   		  dismissValue=actionItemWidth;
   	  
      ViewPropertyAnimator.animate(downView)
      	.translationX(swipeRight ? dismissValue : -actionItemWidth*3)
          .setDuration(300)
          .setListener(new AnimatorListenerAdapter() {
        	  
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
             
              // Click handlers are attached only after the slide ends, so taps during the
              // animation do nothing.
              optionsDisplay=true;
              if(canPing)
      	      {
            	  if (pingActionView != null) {
        	    	  pingActionView.setOnClickListener(new View.OnClickListener() {
        	    		  @Override
        	    		  public void onClick(View v) {
        	    			  // Each action closes the row first, then reports the stored row
        	    			  // position.
        	    			  resetViewIfAny();
        	    			  touchCallbacks.onPingClicked(listRowPosition);
        	    		  }
        	    	  });
        	      }
            	  if (giveBadgeActionView != null) {
            		  giveBadgeActionView.setOnClickListener(new View.OnClickListener() {
            			  @Override
            			  public void onClick(View v) {
            				  resetViewIfAny();
            				  touchCallbacks.onGiveBadgeClicked(listRowPosition);
            			  }
            		  });
            	  }
      	      }
      	 	  else if(canGiveBadge)
      	 	  {
      	 		  if (giveBadgeActionView != null) {
        	    		  giveBadgeActionView.setOnClickListener(new View.OnClickListener() {
        	    			  @Override
        	    			  public void onClick(View v) {
        	    				  	resetViewIfAny();
        	    				  	touchCallbacks.onGiveBadgeClicked(listRowPosition);
        	    			  }
        	    		  });
        	    	  }
      	 	  }
      	 	  if(canStatus)
    	 	  {
            	  if (pendingActionView != null) {
       	    	  pendingActionView.setOnClickListener(new View.OnClickListener() {
       	    		  @Override
       	    		  public void onClick(View v) {
       	    			  	resetViewIfAny();
       	    			  	// The pending action reports StateType.PAUSE.
       	    			  	touchCallbacks.onStatusClicked(listRowPosition, StateType.PAUSE);
       	    		  }
       	    	  });
       	      } 
            	if (nextActionView != null) {
           	    	  nextActionView.setOnClickListener(new View.OnClickListener() {
           	    		  @Override
           	    		  public void onClick(View v) {
           	    			  	resetViewIfAny();
           	    			  	touchCallbacks.onStatusClicked(listRowPosition, StateType.NEXT);
           	    		  }
           	    	  });
           	      }
            	if (doingActionView != null) {
           	    	  doingActionView.setOnClickListener(new View.OnClickListener() {
           	    		  @Override
           	    		  public void onClick(View v) {
           	    			  	resetViewIfAny();
           	    			  	touchCallbacks.onStatusClicked(listRowPosition, StateType.DOING);
           	    		  }
           	    	  });
           	      }
            	if (doneActionView != null) {
           	    	  doneActionView.setOnClickListener(new View.OnClickListener() {
           	    		  @Override
           	    		  public void onClick(View v) {
           	    			  	resetViewIfAny();
           	    			  	touchCallbacks.onStatusClicked(listRowPosition, StateType.DONE);
           	    		  }
           	    	  });
           	      }
    	 	  }
              
            }

            @Override
            public void onAnimationStart(Animator animation) {
              super.onAnimationStart(animation);
            }
          });
	  }
	  
	  /**
	   * Adds different ViewGroup to list item based on current list state (NEXT, DOING etc).
	   * @param setupPing parameter indicating which swipe option to be chosen. Left/Right
	   */
	  private void setupActionView(final boolean setupPing)
	  {
		  // set up buttons
		   if(setupPing)
		   {
			   if(canPing)
			   {
				   // Ping is aligned to the left edge and badge sits right of it. Low child
				   // indices are drawn first, so the views sit beneath the row content until it
				   // slides away.
				   pingActionView=getActionView(R.id.ping_handle, pingText, pingColor, pingDrawable, RelativeLayout.ALIGN_PARENT_LEFT);
				   downViewParent.addView(pingActionView, 0);
				   if(canGiveBadge)
				   {
				   giveBadgeActionView=getActionViewRight(R.id.give_badge_handle, giveBadgeText, giveBadgeColor, giveBadgeDrawable, R.id.ping_handle);
				   downViewParent.addView(giveBadgeActionView, 1);
				   }
			   }
			   else if(canGiveBadge)
			   {
				   giveBadgeActionView=getActionView(R.id.give_badge_handle, giveBadgeText, giveBadgeColor, giveBadgeDrawable, RelativeLayout.ALIGN_PARENT_LEFT);
				   downViewParent.addView(giveBadgeActionView, 0);
			   }
		   }
		   else
		   {
			    // Switching on a null state throws a NullPointerException. Each case offers the
			    // three statuses other than the current one, chained leftward from the right edge.
			    switch (currentState) {
			    case NEXT:
			    	doneActionView=getActionView(R.id.done_handle, doneText, doneColor, doneDrawable, RelativeLayout.ALIGN_PARENT_RIGHT);
			    	doingActionView=getActionViewLeft(R.id.doing_handle, doingText, doingColor, doingDrawable, R.id.done_handle);
			    	pendingActionView=getActionViewLeft(R.id.pending_handle, pendingText, pendingColor, pendingDrawable, R.id.doing_handle);
			    	
					downViewParent.addView(pendingActionView, 0);
					downViewParent.addView(doingActionView, 1);
					downViewParent.addView(doneActionView, 2);
				
					break;
				case DONE:
					doingActionView=getActionView(R.id.doing_handle, doingText, doingColor, doingDrawable, RelativeLayout.ALIGN_PARENT_RIGHT);				
					pendingActionView=getActionViewLeft(R.id.pending_handle, pendingText, pendingColor, pendingDrawable, R.id.doing_handle);
					nextActionView=getActionViewLeft(R.id.next_handle, nextText, nextColor, nextDrawable, R.id.pending_handle);
					
					downViewParent.addView(nextActionView, 0);
					downViewParent.addView(pendingActionView, 1);
					downViewParent.addView(doingActionView, 2);
					
					break;
				case DOING:
					doneActionView=getActionView(R.id.done_handle, doneText, doneColor, doneDrawable, RelativeLayout.ALIGN_PARENT_RIGHT);
					pendingActionView=getActionViewLeft(R.id.pending_handle, pendingText, pendingColor, pendingDrawable, R.id.done_handle);
					nextActionView=getActionViewLeft(R.id.next_handle, nextText, nextColor, nextDrawable, R.id.pending_handle);
					
					downViewParent.addView(nextActionView, 0);
					downViewParent.addView(pendingActionView, 1);
					downViewParent.addView(doneActionView, 2);
					
					break;
				case PAUSE:
					doneActionView=getActionView(R.id.done_handle, doneText, doneColor, doneDrawable, RelativeLayout.ALIGN_PARENT_RIGHT);
					doingActionView=getActionViewLeft(R.id.doing_handle, doingText, doingColor, doingDrawable, R.id.done_handle);
					nextActionView=getActionViewLeft(R.id.next_handle, nextText, nextColor, nextDrawable, R.id.doing_handle);
					
					downViewParent.addView(nextActionView, 0);
					downViewParent.addView(doingActionView, 1);					
					downViewParent.addView(doneActionView, 2);

					break;
				// Other states add no views, so a left swipe only slides the row.
				default:
					break;
				}
		   } 
	  }
	  
	/**
	 * Add an action view aligned by the given layout rule
	 * 
	 * @param id
	 *            Id of action view item
	 * @param text
	 *            Action text to be displayed
	 * @param color
	 *            Color of action view
	 * @param imageId
	 *            Id of image to be displayed as action image
	 * @param align
	 *            RelativeLayout rule used to align the current view
	 * @return ViewGroup representing current action view
	 */
	private ViewGroup getActionView(int id, String text, int color, int imageId, int align) {
		// The view is inflated against the row without attaching it. The RelativeLayout rules
		// below take effect only if the row is a RelativeLayout.
		ViewGroup actionView = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.swipe_action, downViewParent, false);
		// Each action is one quarter of the list width by the row height.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(actionItemWidth, actionItemHeight);
		lp1.addRule(align);
		// The id lets the reset find and remove this view, and it anchors the LEFT_OF and RIGHT_OF
		// rules of neighbouring views.
		actionView.setId(id);
		actionView.setLayoutParams(lp1);

		TextView actionTextView = (TextView) actionView
				.findViewById(R.id.text_view_swipe_action);
		ImageView actionImageView = (ImageView) actionView
				.findViewById(R.id.image_view_swipe_action);

		actionImageView.setBackgroundResource(imageId);
		actionTextView.setText(text);
		actionView.setBackgroundColor(color);

		return actionView;
	}
	   
	  /**
	   * Add different action views on left side of list item
	   * 
	   * @param id
	   *            Id of action view item
	   * @param text
	   *            Action text to be displayed
	   * @param color
	   *            Color of action view
	   * @param imageId
	   *            Id of image to be displayed as action image
	   * @param leftOf
	   *            Id of view to whose left side current view has to be placed
	   * @return ViewGroup representing current action view
	   */
	  private ViewGroup getActionViewLeft(int id, String text, int color, int imageId, int leftOf) {
	    ViewGroup actionView = (ViewGroup) LayoutInflater.from(context).inflate(
	        R.layout.swipe_action, downViewParent, false);
	    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(actionItemWidth, actionItemHeight);
	    lp1.addRule(RelativeLayout.LEFT_OF, leftOf);
	    actionView.setId(id);
	    actionView.setLayoutParams(lp1);
 
	    TextView actionTextView = (TextView) actionView.findViewById(R.id.text_view_swipe_action);
	    ImageView actionImageView = (ImageView) actionView.findViewById(R.id.image_view_swipe_action);
 
	    actionImageView.setBackgroundResource(imageId);
	    actionTextView.setText(text);
	    actionView.setBackgroundColor(color);
 
	    return actionView;
	  }
	  
	  /**
	   * Add different action views on right side of list item
	   * 
	   * @param id
	   *            Id of action view item
	   * @param text
	   *            Action text to be displayed
	   * @param color
	   *            Color of action view
	   * @param imageId
	   *            Id of image to be displayed as action image
	   * @param rightOf
	   *            Id of view to whose right side current view has to be placed
	   * @return ViewGroup representing current action view
	   */
	  private ViewGroup getActionViewRight(int id, String text, int color, int imageId, int rightOf) {
	    ViewGroup actionView = (ViewGroup) LayoutInflater.from(context).inflate(
	        R.layout.swipe_action, downViewParent, false);
	    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(actionItemWidth, actionItemHeight);
	    lp1.addRule(RelativeLayout.RIGHT_OF, rightOf);
	    actionView.setId(id);
	    actionView.setLayoutParams(lp1);
 
	    TextView actionTextView = (TextView) actionView.findViewById(R.id.text_view_swipe_action);
	    ImageView actionImageView = (ImageView) actionView.findViewById(R.id.image_view_swipe_action);
 
	    actionImageView.setBackgroundResource(imageId);
	    actionTextView.setText(text);
	    actionView.setBackgroundColor(color);
 
	    return actionView;
	  }
 
}
