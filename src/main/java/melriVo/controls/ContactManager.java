/*
 * Looks up and inserts device contacts through the Android contacts provider. Each insert builds a
 * list of ContentProviderOperations and applies them in one applyBatch call. The raw contact comes
 * first, followed by name, postal, phone, fax or organization rows that point back to it. Results
 * go to OnContactAdditionListener through onSuccess and onErorr. Only the list overload can also
 * call onExist, when contactExists finds the phone number already present.
 */
package melriVo.controls;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager {
	
	/**
	 * Returns false at once for an empty number, without querying; otherwise asks PhoneLookup for
	 * matches and reports whether any row came back. The name argument is not used. A null number
	 * throws NullPointerException at equals, which is why addContact passes "" instead of null.
	 */
	public static boolean contactExists(Context context, String number, String name){
		
		if (number.equals("")) {
			return false;
		}
		
		/// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        
        // The columns are never read; only whether a first row exists matters.
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        
        Cursor cur = context.getContentResolver().query(
        		lookupUri, mPhoneNumberProjection, null, null, null);
        
        // The finally block closes the cursor on both the true and the false path.
        try {
			if (cur.moveToFirst()) {
				return true;
			}
		} finally {
			if (cur != null) {
			    cur.close();
			}
		}
        return false;
    }
	
	/**
	 * Matches contacts whose display name equals name exactly, passing it as a selection argument
	 * rather than building it into the query text. The number argument is not used, and
	 * String.valueOf turns a null name into the text "null".
	 */
	public static boolean contactExistsbyName(Context context, String number, String name){
		ContentResolver cr = context.getContentResolver();
		
		String query = "DISPLAY_NAME = ?";
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, query, new String[] { String.valueOf(name) }, null);
		
		try {
			if (cur.getCount() > 0 && cur.moveToFirst()) {
				return true;
			}
		}finally {
			if (cur != null) {
			    cur.close();
			}
		}
		return false;
	}
	
	/**
	 * Builds a contact from a JSON row with the keys firstName, lastName, city, address1,
	 * address2, zip and phone. This overload has no duplicate check. If a key is missing,
	 * getString throws and the exception is logged. The batch then still runs with the operations
	 * added before that key.
	 */
	public static void addContact(Context context, JSONObject row , OnContactAdditionListener onContactAdditionListener ){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This raw-contact insert must stay at index 0, because every data row below links to it
        // through withValueBackReference(RAW_CONTACT_ID, 0). Null account type and name create it
        // without an account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        
        try {
        	String fistNameS = row.getString("firstName");
        	String lastNameS = row.getString("lastName");
			// The names are joined with a space, e.g. "Ann" and "Lee" give "Ann Lee", the name
			// that the duplicate check looks for.
			String fullNameS = row.getString("firstName")+" "+row.getString("lastName");
			
			// With both names empty, the joined name would be a lone space, so it becomes
			// "Doctor". If one name is non-empty the joined form is kept, e.g. "" and "Lee" give "
			// Lee".
			if(fistNameS.length() == 0 && lastNameS.length() == 0){
				fullNameS = "Doctor";
			}
        	
			ops.add(ContentProviderOperation.newInsert(
					 ContactsContract.Data.CONTENT_URI)
	                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
	                 .withValue(ContactsContract.Data.MIMETYPE,
	                 ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
	                 .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, (fistNameS==null)?"":fistNameS)
	                 .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, (lastNameS==null)?"":lastNameS)
	                 .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullNameS)
	                 .build());
			 
			// The postal row is always added. Its street takes address1 when non-empty, else
			// address2, else "", e.g. address1 "" and address2 "Suite 4" give "Suite 4".
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		               
		               .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0) 
		               .withValue(ContactsContract.Data.MIMETYPE, 
				        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
				       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, row.getString("city"))
				       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, (row.getString("address1").length()>0) ? row.getString("address1") : ((row.getString("address2").length()>0) ? row.getString("address2") : "")  )
				       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, row.getString("zip"))
				       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
		              .build());
		  
			 // For an empty phone no phone row is added, so the contact may hold only a name and
			 // an address.
			 if(row.getString("phone").length()>0){
				ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE,
			    		ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, row.getString("phone"))
	                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
	                    .build());
			 }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Ask the Contact provider to create a new contact
        try {
        	// Any exception from applying the batch goes to onErorr and is logged rather than
        	// thrown, and onSuccess is called only after applyBatch returns.
        	context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY,
					ops);
        	
        	onContactAdditionListener.onSuccess("The contact was added successfully.");
		} catch (Exception e) {
			e.printStackTrace();
			onContactAdditionListener.onErorr("Unfortunately, there were some errors during adding the contact.");
			
			Log.e("ADD contact", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Builds a contact from a positional list: 0 first name, 1 last name, 2 full name, 3 city, 4
	 * state, 5 street, 6 zip, 7 phone, 8 fax, 9 specialty. The list needs at least ten entries, or
	 * get throws IndexOutOfBoundsException. Any entry may be null.
	 */
	public static void addContact(Context context, ArrayList<String> info, OnContactAdditionListener onContactAdditionListener){
		
		String fistNameS=info.get(0);
		String lastNameS=info.get(1);
		String fullNameS=info.get(2);
		String cityS=info.get(3);
		String stateS=info.get(4);
		String address1S=info.get(5);
		String zipS=info.get(6);
		String phoneS=info.get(7);
		String faxS=info.get(8);
		String specialtyS=info.get(9);
		
		// The duplicate check uses the phone only. When it matches, only onExist is called and
		// nothing is inserted. A null or empty phone always counts as new.
		if(!contactExists(context, (phoneS==null)?"":phoneS, fullNameS)){
			
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
	                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
	                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
	                .build());
	        
	        
				// The name becomes "Doctor" only when all three names are null; empty strings are
				// kept as they are.
				if(fistNameS == null && lastNameS == null && fullNameS == null){
					fullNameS = "Doctor";
				}
			
	        
				ops.add(ContentProviderOperation.newInsert(
						 ContactsContract.Data.CONTENT_URI)
		                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
		                 .withValue(ContactsContract.Data.MIMETYPE,
		                 ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		                 .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, (fistNameS==null)?"":fistNameS)
		                 .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, (lastNameS==null)?"":lastNameS)
		                 .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullNameS)
		                 .build());
				 
				// The postal row is added only when at least one of city, state, street or zip is
				// non-empty, and any null field among them is stored as "".
				if((cityS!=null && cityS.length()>0) || (stateS!=null && stateS.length()>0) || (address1S!=null && address1S.length()>0) || (zipS!=null && zipS.length()>0)){
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							   
				               .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0) 
				               .withValue(ContactsContract.Data.MIMETYPE, 
						        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
						       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, (cityS==null)?"":cityS)
						       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, (stateS==null)?"":stateS)
						       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, (address1S==null)?"":address1S)
						       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, (zipS==null)?"":zipS)
						       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
				              .build());
				}
					
				if(phoneS!=null && phoneS.length()>0){
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					               .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0) 
					               .withValue(ContactsContract.Data.MIMETYPE, 
							        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				                   .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneS)
				                   .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				                 .build());
				}
				
				// The fax is stored as a second phone row of type TYPE_FAX_WORK, not as a separate
				// data kind.
				if(faxS!=null && faxS.length()>0){
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					               .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0) 
					               .withValue(ContactsContract.Data.MIMETYPE, 
							        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				                   .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, faxS)
				                   .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
				                 .build());
				}
				
				
				// The specialty becomes the job title of a work organization row.
				if(specialtyS!=null && specialtyS.length()>0){
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
									.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
									.withValue(ContactsContract.CommonDataKinds.Organization.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
									.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, specialtyS)
									.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
		            		   		.build());
				}
	        
	        // Ask the Contact provider to create a new contact
	        try {
	        	// Because the name row is always added, the batch holds at least the raw contact
	        	// and its name.
	        	context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
	        	
	        	onContactAdditionListener.onSuccess("The contact was added successfully.");
			} catch (Exception e) {
				e.printStackTrace();
				onContactAdditionListener.onErorr("Unfortunately, there were some errors during adding the contact.");
				Log.e("ADD contact", e.getMessage().toString());
			}
	        
		}else{
			onContactAdditionListener.onExist("This contact has already been added previously to your contacts list.");
		} 
	}
}
