/*
 * Save handler: hides the owner's buttons, reads the name and note fields, writes them to the
 * meter row whose _id equals the owner's meterId, then calls notifyUri with a METER_CHANGED uri.
 */
package ru.peltavel.elmeter.info;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import ru.peltavel.elmeter.db.DatabaseHelper;

final class SaveClickListener implements View.OnClickListener {
	final InfoFragment owner;
	
	SaveClickListener(InfoFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.setButtonsVisible(false);
		
		long meterId = owner.meterId;
		String name = owner.nameEdit.getText().toString();
		String note = owner.noteEdit.getText().toString();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("write_psw", "");
		
		if (note != null) {
            values.put("note", note);
        }
		
		long lastUpdate = 0L;
        if (lastUpdate != 0L) {
        	values.put("lastupdate", Long.valueOf(lastUpdate));
		}
        
        // The id goes in as a bound selection argument; if no row has that _id, nothing is
        // updated.
        DatabaseHelper.getInstance()
        	.getWritableDatabase()
        	.update("meter", values, "_id = ?", new String[] { Long.toString(meterId) });
        
        owner.notifyUri(Uri.parse("METER_CHANGED"));
	}
}
