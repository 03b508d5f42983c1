/*
 * Supplies list rows that pair a nickname with a comment, reading both lists at the same index, so
 * the two must stay the same length. The row count follows the comments list. The constructor
 * keeps the caller's list objects, so any change the caller makes shows up after
 * notifyDataSetChanged.
 */
package syrivex.pokefind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter2 extends BaseAdapter{
	Context context;
	ArrayList<String> nicknames = new ArrayList<String>(), comments = new ArrayList<String>();
	/**
	 * Static, so each new adapter replaces the inflater that every instance shares.
	 */
	private static LayoutInflater inflater= null; 
    Holder holder; 
	public CustomAdapter2(Context con, ArrayList<String> nick, ArrayList<String> com) {		
		context = con;
		nicknames = nick;
		comments = com;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
    public class Holder 
    { 
        TextView nick, comm;
    }  

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the stored text.
		return position;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		holder=new Holder();  
        View rowView;  
        // A fresh row is inflated on every call, and the passed-in view is not reused.
        rowView = inflater.inflate(R.layout.list_row_comments, null);    
        holder.nick = rowView.findViewById(R.id.nicknameListview);
        holder.comm = rowView.findViewById(R.id.commentListView);
        holder.nick.setText(nicknames.get(position)+" : ");
        holder.comm.setText(comments.get(position));
        return rowView;
    }

}
