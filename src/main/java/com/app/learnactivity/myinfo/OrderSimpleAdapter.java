/*
 * A SimpleAdapter that first does the normal key-to-view binding, then sets each row's icon and
 * label from the "type" value in a second list, mydata, read at the same position. The two lists
 * must line up index for index: the base adapter binds from data, and only the type is read from
 * mydata. Types "6", "7" and "8" get the no drawable with red text. Types "2" to "5" get the yes
 * drawable with blue text and their own label. Any other type clears both the icon and the label.
 */
package com.app.learnactivity.myinfo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.com.intnetlearnplatform.R;

import java.util.List;
import java.util.Map;

public class OrderSimpleAdapter extends SimpleAdapter
{

  /**
   * Holds mydata, the list read only for "type"; the list passed to super is the one bound to
   * views.
   */
  private List<Map<String, Object>> data;

  private Context context;

  public OrderSimpleAdapter( Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
      int[] to, List<Map<String, Object>> mydata )
  {
    super( context, data, resource, from, to );
    this.context = context;
    this.data = mydata;
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent )
  {
    // super may reuse convertView, so every branch below sets the icon background and label text
    // for this row.
    View view = super.getView( position, convertView, parent );

    ImageView img = (ImageView) view.findViewById( R.id.yyxx_img1 );
    TextView txt = (TextView) view.findViewById( R.id.yyxx_txt1 );

    String type = "";
    try
    {
      // A missing row or missing type throws and is caught, leaving type empty so the row falls to
      // the final branch.
      type = data.get( position ).get( "type" ).toString();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    if ( "6".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.no ) );
      txt.setText( "取消预约" );
      txt.setTextColor( Color.RED );
    }
    else if ( "5".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.yes ) );
      txt.setText( "预约学习" );
      txt.setTextColor( Color.BLUE );
    }
    else if ( "2".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.yes ) );
      txt.setText( "预约考试" );
      txt.setTextColor( Color.BLUE );
    }
    else if ( "3".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.yes ) );
      txt.setText( "重新考试" );
      txt.setTextColor( Color.BLUE );
    }
    else if ( "4".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.yes ) );
      txt.setText( "重修" );
      txt.setTextColor( Color.BLUE );
    }
    else if ( "7".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.no ) );
      txt.setText( "取消预约" );
      txt.setTextColor( Color.RED );
    }
    else if ( "8".equals( type ) )
    {
      img.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.no ) );
      txt.setText( "取消预约" );
      txt.setTextColor( Color.RED );
    }
    else
    {
      img.setBackgroundDrawable( null );
      txt.setText( "" );
    }

    return view;
  }

}
