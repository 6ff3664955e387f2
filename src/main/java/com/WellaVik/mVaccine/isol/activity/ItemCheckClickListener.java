/*
 * Row checkbox handler for ResultLogAdapter: the clicked view's tag holds the row position, which
 * picks the row's map from the adapter. It rewrites one map entry based on another and then sets
 * the button's selected state from the entry just written, so the map and the on-screen check
 * match.
 */
package com.WellaVik.mVaccine.isol.activity;

import android.view.View;
import android.widget.ImageButton;

import com.WellaVik.mVaccine.b2b2c.util.BannerItem;
import com.text.codec.strings.StringDecoder;

import java.util.Map;

final class ItemCheckClickListener
  implements View.OnClickListener
{
  ItemCheckClickListener( ResultLogAdapter adapter )
  {
	  this.adapter = adapter;
  }
  
  final ResultLogAdapter adapter;
  
  @Override
  public void onClick( View v )
  {
    // The tag must be an Integer; a missing tag throws when it is unboxed here.
    int position = ((Integer)v.getTag()).intValue();
    Map map = (Map)adapter.getItem(position);
    boolean isTrustedPackage = ((String)map.get(BannerItem.decrypt(""))).equals("");
    map.put(StringDecoder.decrypt(""), isTrustedPackage ? BannerItem.decrypt("") : "");

    final ImageButton checkBox = (ImageButton)v;
    String checked = (String)map.get(StringDecoder.decrypt(""));

    if (checked.equals("")) {
      checkBox.setSelected(true);
    } else {
      checkBox.setSelected(false);
    }
  }
}
