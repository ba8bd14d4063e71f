/*
 * Lays out a bar of menu items, horizontally or vertically, and shows a popup list for each item
 * that has sub-items. addItem stores the item, and for an item with sub-items it also builds a
 * popup window and an adapter and registers the sub-items, all keyed by id. Item views are rebuilt
 * from the items list by refreshMenu, which onLayout calls when the bounds change. Each view's tag
 * is its list position, and the click listeners use that tag to find the item. onMeasure must run
 * before a popup opens, because it sets the itemSize and visibleCount that popup placement reads.
 */
package com.dorvira.example.menubar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.Styleable;
import com.dorvira.example.adapter.MenuItemAdapter;
import com.dorvira.example.view.OnStaticItemClickListener;
import com.dorvira.example.view.StaticListView;

import java.util.ArrayList;
import java.util.List;

/**
 * MenuBar Widget
 */
public class MenuWidget extends LinearLayout implements PopupWindow.OnDismissListener {
	
	/**
	 * Order here decides view order, and view tags index into this list, so it must not change
	 * between rebuilds without a refreshMenu.
	 */
	final ArrayList<MenuItem2> items;
	
	/**
	 * Number of slots that onMeasure divides the bar into. It is 0 until setFixedItemCount is
	 * called, and it must be positive before the first measure.
	 */
	private int fixedItemCount;
	
	/**
	 * One shared params object is applied to every item view, so the sizes set in onMeasure reach
	 * all children at once.
	 */
	private final LinearLayout.LayoutParams itemLayoutParams;
	
	/**
	 * Holds the clickable inner view of each item, parallel to items after a rebuild. Setters
	 * check its size because views may not be built yet.
	 */
	private final ArrayList<View> itemViews;
	

	
	final int paddingLeft;
	private final int paddingRight;
	final int paddingTop;
	private final int paddingBottom;
	
	private final int horizontalPadding;
	
	private final float widthRatio;
	
	
	
	private final LayoutInflater inflater;
	
	private Context context;
	
	public MenuWidget(Context context)
	{
		this(context, null);
	}

    public MenuWidget(Context context, AttributeSet attrs)
    {
    	this(context, attrs, 0);
    }

    public MenuWidget(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs);
    	
    	// Reference to the context for later use (in subclasses)
        this.context = context;
    	
        final TypedArray a = context.obtainStyledAttributes(
                attrs, Styleable.MenuWidget, defStyle, 0);
        
        this.paddingTop				= a.getDimensionPixelOffset(3, 0);
        this.paddingBottom 			= a.getDimensionPixelOffset(5, 0);
        this.paddingLeft 			= a.getDimensionPixelOffset(2, 0);
        this.paddingRight 			= a.getDimensionPixelOffset(4, 0);
    
        final float ratio = a.getFloat(10, 1f);
        // A ratio below 1 is raised to 1, so 0.8 becomes 1.0 and each item's scaled width never
        // falls below its share.
        this.widthRatio = ratio < 1.0f ? 1.0f : ratio; 
        
        // Read once here, so inflation and measuring use the orientation in effect at
        // construction.
        this.orientation = this.getOrientation();
        
        this.popupOffsetX = a.getDimensionPixelOffset(11, 0);
        this.popupOffsetY = a.getDimensionPixelOffset(12, 0);
        
        // Alpha applied to disabled item views. It defaults to 0.5.
        this.dimAlpha = a.getFloat(9, 0.5f);
        
        this.horizontalPadding = paddingLeft + paddingRight;
        
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = new ArrayList<MenuItem2>();
        this.itemViews = new ArrayList<View>();
        
        setBackgroundDrawable(a.getDrawable(1));
        
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // All attribute reads happen before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle();
        
        this.itemLayoutParams = generateDefaultLayoutParams();
        
        this.fixedItemCount = 0;
    }

    /**
     * Null is rejected and an item equal to one already present is ignored. The popup for
     * sub-items is built right away, but the bar's views appear only after refreshMenu or a layout
     * change.
     */
    public void addItem(MenuItem2 item)
    {
    	if (item == null) 
    		throw new IllegalArgumentException();
    	
    	if (!items.contains(item))
    	{
    		items.add(item);
    		
    		if (item.hasSubItems())
    			createPopupWindow(item);
    	}
    }

    /**
     * Linear scan that keeps the last matching position, or returns -1. Only top-level items are
     * searched, so sub-items never match.
     */
    protected int indexOfItemId(int id)
    {    	
    	int index = -1;
    	
    	for (int i = 0; i < items.size(); i++)
    		if (items.get(i).getId() == id)
    			index = i;
    	
    	return index;
    }
    
    /**
     * Top-level items are searched first, then the sub-items registered by createPopupWindow. If
     * neither holds the id, the SparseArray lookup yields null.
     */
    protected MenuItem2 findItem(int id)
    {
    	for (MenuItem2 item : items)
    		if (item.getId() == id)
    			return item;
    	
    	MenuItem2 item = subItems.get(id);
    	
    	return item;
    }
    
    /**
     * The view is updated only for a top-level item whose view exists. The model changes only when
     * the normal icon differs, so a call with the same icon and a new active icon updates the
     * view, leaves the stored active icon unchanged and returns false.
     */
    public boolean setItemIcon(int id, int idIcon, int idActiveIcon)
    {
    	final int i = indexOfItemId(id);
    	
    	if (i != -1 && itemViews.size() > i)
    	{
    		final View v = itemViews.get(i);
    		
    		ImageView icon = (ImageView) v.findViewById(R.id.mb__item_icon);
    		
    		// A nonzero active icon shows when the view is pressed, focused or selected. The
    		// wildcard state goes last because StateListDrawable uses the first state that
    		// matches.
    		if(idActiveIcon != 0){
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(idActiveIcon));
				stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(idActiveIcon));
				stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(idActiveIcon));
				stateListDrawable.addState(StateSet.WILD_CARD, getResources().getDrawable(idIcon));

				icon.setImageDrawable(stateListDrawable);
			}else{
				icon.setImageResource(idIcon);
			}
    	}
    	
    	boolean modified = false;
    	
    	MenuItem2 item = findItem(id);
    	
		if (item != null && item.getIcon() != idIcon)
		{
			// modify icon resource for internal reference
			item.setIcon(idIcon);
			item.setActiveIcon(idActiveIcon);
			
			modified = true;
		}
		
		return modified;
    }
    
    /**
     * Returns true only when the stored label differed from text and was replaced. The view is
     * updated either way when it exists.
     */
    public boolean setItemLabel(int id, String text)
    {
    	final int i = indexOfItemId(id);
    	
    	if (i != -1 && itemViews.size() > i)
    	{
    		final View v = itemViews.get(i);
    		
			TextView label = (TextView) v.findViewById(R.id.mb__item_label);
			
			label.setText(text);
       	}
    	
    	boolean modified = false;
    	
		MenuItem2 item = findItem(id);
		
		if (item != null && item.getLabel().compareTo(text) != 0)
		{
			// modify label for internal reference
			item.setLabel(text);
			
			modified = true;
		}
		
		return modified;
    }
    
    /**
     * The view is dimmed and disabled as well as the model. For a grouped sub-item, the adapter
     * stored under its group id (the parent id) is refreshed so the popup list shows the change.
     */
    public void setItemEnabled(int id, boolean enabled)
    {
    	int i = indexOfItemId(id);
    	
    	if (i != -1 && itemViews.size() > i)
    	{
    		itemViews.get(i).setAlpha((enabled) ? 1.0f : dimAlpha);
    		itemViews.get(i).setEnabled(enabled);
    	}
    	
    	MenuItem2 item = findItem(id);
    	
		if (item != null)
		{
			// modify enable state
			item.setEnabled(enabled);
			
			if (item.isGrouped())
			{
				int gid = item.getGroupId();
				
				MenuItemAdapter adapter = adapters.get(gid);
				
				adapter.refresh();
			}
		}
    }
    
    /**
     * Sub-item registrations and the popup are dropped with the item. The views stay until the
     * next refreshMenu.
     */
    public void removeItem(MenuItem2 item)
    {
    	if (item == null) 
    		throw new IllegalArgumentException();
    	
    	if (items.contains(item))
    	{
    		if (item.hasSubItems())
    			removeSubItems(item);
    		
    		this.items.remove(item);
    	}
    }
    
    protected void removeSubItems(MenuItem2 item)
    {
    	final List<MenuItem2> list = item.getSubItems();
    	
    	for (int i = 0; i < list.size(); i++)
    	{
    		MenuItem2 sub = list.get(i);
    		
    		// remove references
    		subItems.delete(sub.getId());
    	}
    	    	
    	popupWindows.delete(item.getId());
    }
    
    
    /**
     * Item view whose popup was opened last. It is unselected on dismiss and compared by
     * PopupClickListener to ignore fast re-taps.
     */
    View selectedView;
    
    /**
     * popupWindows and adapters are keyed by parent item id. subItems is keyed by sub-item id and
     * shared across all popups, so sub-item ids must be unique.
     */
    SparseArray<PopupWindow> popupWindows = new SparseArray<PopupWindow>();
    SparseArray<MenuItem2> subItems = new SparseArray<MenuItem2>();
    private SparseArray<MenuItemAdapter> adapters = new SparseArray<MenuItemAdapter>();
    
    OnMenuItemClickListener onMenuItemClickListener;
    OnPopupWindowListener popupWindowListener;
    
    /**
     * Builds the popup for one parent item. The window is touchable but not focusable and
     * dismisses on outside touches, and the empty background lets those outside touches dismiss
     * it.
     */
    protected void createPopupWindow(MenuItem2 item)
    {
		final View contentView = inflater.inflate(R.layout.popup_container, null, false);
		
    	final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
    	
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		
		popupWindow.setOnDismissListener(this);
		
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);							        
		
		// Registers each sub-item by id so that popup clicks and findItem can resolve it.
		for (MenuItem2 sub : (List<MenuItem2>) item.getSubItems())
			subItems.put(sub.getId(), sub);
		
		final MenuItemAdapter adapter = new MenuItemAdapter(context, R.layout.popup_list_item, R.id.tvPopupText, R.id.ivPopupIcon);
		
		adapter.setItems(item.getSubItems());
		
		// use StaticListView
		final StaticListView list = (StaticListView) popupWindow.getContentView().findViewById(R.id.popup_list);
		
		// set adapter
		list.setAdapter(adapter);
		
		// set item click listener
		list.setOnItemClickListener(popupItemClickListener);			
		
		list.setFocusableInTouchMode(true);
		
		// Lets the MENU key close the popup.
		popupWindow.getContentView().setOnKeyListener(new PopupKeyListener(this));
		
		adapters.put(item.getId(), adapter);

		popupWindows.put(item.getId(), popupWindow);
    }
    
    public void setOnMenuItemClickListener(OnMenuItemClickListener l)
    {
    	onMenuItemClickListener = l;
    }
    
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    final int orientation;
    
    /**
     * Set by onMeasure. itemSize is the length of one slot along the bar's axis, and
     * PopupClickListener uses it with the tag index to place popups.
     */
    int itemSize;
    int visibleCount;
    int popupOffsetX;
    int popupOffsetY;
    
    private final float dimAlpha;
    
    /**
     * Item extent across the bar in vertical mode, or along it in horizontal mode.
     */
    private int menuWidth;
    
    @Override	
    public final void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    	
    	requestLayout();
    }
    
    @Override 
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    	
    	if (orientation == LinearLayout.HORIZONTAL)
    	{
    		// Horizontal: each item gets an equal share of the width times widthRatio and the full
    		// height. The click offsets use itemSize, e.g. 720 / 4 = 180.
    		this.menuWidth = (int)(parentWidth * widthRatio / this.fixedItemCount);
    		
			itemLayoutParams.width = this.menuWidth;
			itemLayoutParams.height = LayoutParams.MATCH_PARENT;
    	}
    	else
    	{
    		// Vertical mode takes the smaller of the per-item share of the height and the scaled
    		// width. For example, height 800, width 150, 4 items and ratio 1 give 200 against 150,
    		// so menuWidth is 150.
    		if (parentHeight / this.fixedItemCount < parentWidth * widthRatio)
    			this.menuWidth = parentHeight / this.fixedItemCount;
    		else
    			this.menuWidth = (int)(parentWidth * widthRatio);
    		
    		itemLayoutParams.width = LayoutParams.MATCH_PARENT;
    		itemLayoutParams.height = this.menuWidth;
    		
			// Swapping makes itemSize run along the vertical axis, so 800 / 4 = 200 in the example
			// above.
			parentWidth = parentHeight;
    	}
    	
		this.visibleCount = this.fixedItemCount;
		this.itemSize = parentWidth / this.visibleCount;
    	
    	// The parent measure runs after itemLayoutParams is updated, so children are measured with
    	// the new sizes.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) 
    {
    	super.onLayout(changed, l, t, r, b);
    	
    	// Views are rebuilt only when the bounds change, which keeps item views matched to the
    	// measured sizes.
    	if (changed)
    		refreshMenu();
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Posting defers requestLayout until after the current pass instead of requesting it from
		// inside one.
		post(new RequestLayoutRunnable(this));
	}

	/**
	 * Removing from the front until empty also clears each item's popups and sub-items. The final
	 * refresh removes the old views.
	 */
	public void clearItems()
    {
    	while (!items.isEmpty())    	
    		removeItem(items.get(0));
    	
    	refreshMenu();
    }
    
    /**
     * removeAllViewsInLayout is used because this runs from onLayout, where the plain removal
     * would request another layout.
     */
    protected void rebuildItemViews()
    {
    	// remove previous hierarchy, clear references to child views
    	removeAllViewsInLayout();
    	itemViews.clear();
    	
    	for (int i = 0; i < items.size(); i++)
    	{
    		final MenuItem2 item = items.get(i);
    		
    		View v = null;
    		
    		// Vertical bars use the land item layout, and horizontal bars use the port layout.
    		if (orientation == VERTICAL)
    			v = inflater.inflate(R.layout.menu_item_land, this, false);
    		else
    			v = inflater.inflate(R.layout.menu_item_port, this, false);
    		
    		View parent = v.findViewById(R.id.mb__item_bgr);
    		
			TextView label = (TextView) v.findViewById(R.id.mb__item_label);
    		label.setText(item.getLabel());
    		
			ImageView icon = (ImageView) v.findViewById(R.id.mb__item_icon);
			
			int activeIcon = item.getActiveIcon();
			if(activeIcon != 0){
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(activeIcon));
				stateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(activeIcon));
				stateListDrawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(activeIcon));
				stateListDrawable.addState(StateSet.WILD_CARD, getResources().getDrawable(item.getIcon()));

				icon.setImageDrawable(stateListDrawable);
			}else{
				icon.setImageResource(item.getIcon());
			}
    		
    		// The tag is the item's index in items. Click listeners cast it back to Integer, so it
    		// stays valid only until items changes.
    		parent.setTag(i);
    		
    		// Items with sub-items open their popup on tap, and other items report straight to the
    		// click listener.
    		if (item.hasSubItems())
    			parent.setOnClickListener(popupClickListener);
    		else
    			parent.setOnClickListener(itemClickListener);

	        parent.setLayoutParams( itemLayoutParams );
	        
	        // The inner view is stored, not the inflated root, so setters and performItemClick act
	        // on the clickable part.
	        itemViews.add(parent);
	        
	        // A disabled item gets the same dim alpha and disabled state that setItemEnabled
	        // applies.
	        if (!item.isEnabled())
	        {
	        	parent.setAlpha(dimAlpha);
	        	parent.setEnabled(false);
	        }
	        
	        addView(v);

    	}
    }
    
    public void refreshMenu()
    {
    	rebuildItemViews();
    	
    	invalidate();
    }
        
	private final OnClickListener popupClickListener = new PopupClickListener(this);
	
	private final OnClickListener itemClickListener = new MenuClickListener(this);
			

	private final OnStaticItemClickListener popupItemClickListener = new PopupItemClickListener(this);
	
	public void setFixedItemCount(int count)
	{
		this.fixedItemCount = count;
	}

	/**
	 * Time of the last popup dismissal on the elapsedRealtime clock. PopupClickListener ignores a
	 * tap on the same item within 300 ms of it.
	 */
	long lastDismissTime;
	
	@Override
	public void onDismiss()
	{
		lastDismissTime = SystemClock.elapsedRealtime();
		
		if (selectedView != null)
			selectedView.setSelected(false);
		
		if (popupWindowListener != null)
			popupWindowListener.onPopupDismissed();
	}
	
	/**
	 * Any open popup is closed first, then a real click runs on the top-level item's view, so the
	 * popup or item listener fires as if the item were tapped. Sub-item ids and unbuilt views do
	 * nothing.
	 */
	public void performItemClick(int id)
	{
		final PopupWindow popup = getShowingPopup();
		
		if (popup != null)
			popup.dismiss();
		
		int i = indexOfItemId(id);
		
    	if (i != -1 && itemViews.size() > i)
    	{
    		itemViews.get(i).performClick();
    	}
	}
	
	/**
	 * Returns whether a popup was open and has now been closed.
	 */
	public boolean dismissPopup()
	{
		final PopupWindow popup = getShowingPopup();
		
		if (popup != null)
		{
			popup.dismiss();
 			return true;
		}
		
		return false;
	}

	/**
	 * Returns the first popup found showing, or null if none is.
	 */
	final PopupWindow getShowingPopup()
	{
		PopupWindow popup = null;
		
		for (int i = 0; i < popupWindows.size(); i++)
		{
			int key = popupWindows.keyAt(i);
			
			popup = popupWindows.get(key);
			
			if (popup.isShowing())
				break;
			else
				popup = null;
		}
		
		return popup;
	}

	public int getItemCount()
	{
		return items.size();
	}
	
	public MenuItem2 getItem(int position)
	{
		return items.get(position);
	}

	public void setOnPopupWindowListener(OnPopupWindowListener l)
	{
		this.popupWindowListener = l;
	}
}
