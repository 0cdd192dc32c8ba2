/*
 * Decodes the calculator form pages of one document from the database into typed control objects.
 * The constructor queries the page rows for the document and wraps each blob in a PackedFormpage,
 * which reads the table of control offsets at the blob's head. A Formpage then reads the type byte
 * at each offset and builds the matching Control subclass. Each Control constructor parses the
 * common header first, and its subclass then reads type-specific fields from the bytes after the
 * labels, many of them gated by ControlFlags bits. Callers walk the result through formpageCount
 * and formpageAtIndex, then controlCount and controlAtIndex.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader.SuperDataInputStream;

public class CalculatorDocument extends Document
{
	public int formpageCount()
	{
		return formPages_.size();
	}
	
	public Formpage formpageAtIndex(int index)
	{
		return formPages_.get(index);
	}
	
	public enum ControlType
	{
		ctListbox(0), ctEditbox(1), ctWeightbox(2), ctHeightbox(3),
		ctDatebox(4), ctTimebox(5), ctCheckbox(6), ctLabelbox(7),
		ctOutputbox(8), ctImprovedEditbox(9), ctUndefined(10);
		
		public int i;
		
		ControlType(int i) { this.i = i; }
		
		/**
		 * Relies on the constants being declared in the same order as their codes, so
		 * values()[index] yields the constant whose i equals index. Any index outside 0..10,
		 * including a negative one, is caught and mapped to ctUndefined.
		 */
		public static ControlType ConvertFromInt(int index)
		{
			ControlType type;
			try
			{
				type = values()[index];
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				type = ctUndefined;
			}
			return type;
		}
	};
	
	public enum ControlFlags
	{
		cfNewLine(1 << 0),
		cfHasValue(1 << 1),
		cfValidWhenEmpty(1 << 2),
		cfLeftLabelBold(1 << 3), cfRightLabelBold(1 << 4),
		/**
		 * Both constants use bit 5 (value 32), so ShowGrams and ShowMetres read the same bit, and
		 * which meaning applies depends on the control type.
		 */
		cfWeightboxShowGrams(1 << 5), cfHeightboxShowMeters(1 << 5), /* unit displayed */ 		
		/**
		 * Units occupy bits 6 and 7 and GetUnits reads them as a two-bit field: lb is 0, kg is 1,
		 * g is 2. The zero-valued constants here and below mark the absence of the other bit, and
		 * a bitwise AND with them is always zero.
		 */
		cfWeightboxUnitsLb(0), cfWeightboxUnitsKg(1 << 6), cfWeightboxUnitsG(1 << 7),
		cfListboxSelectedIsLabel(1 << 8),
		cfHighlightWhenEmpty(1<< 9),
		cfCacheValue(1 << 10),
		cfLeftLabelAlignLeft(0), cfLeftLabelAlignRight(1 << 11),
		cfRightLabelAlignLeft(0), cfRightLabelAlignRight(1 << 12),
		cfPlaceholder(1 << 13);
		
		public int i;
		
		ControlFlags(int i) { this.i = i; }
	};
	
	public class Control
	{
		protected ControlType control_type_;
		protected int flags_;
		protected int width_;
		protected int lwidth_;
		protected int rwidth_;
		protected String llabel_;
		protected String rlabel_;
		protected byte[] control_data_;
		protected String cacheValue_;
		
		/**
		 * Parses the header shared by all controls, starting at startpos, an absolute offset into
		 * the page blob: one type byte, the four-byte flags, three one-byte widths, then the left
		 * and right labels. If a read throws, the remaining fields keep their defaults and the
		 * stream is closed.
		 */
		public Control(byte[] buf, int startpos) 
		{
			SuperDataInputStream sdis = null;
			try
			{
				sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				sdis.skip(startpos);
				control_type_ = ControlType.ConvertFromInt(sdis.readUnsignedByte());
				flags_ = (int)sdis.readUnsignedIntRevers();
				width_ = sdis.readUnsignedByte();
				lwidth_ = sdis.readUnsignedByte();
				rwidth_ = sdis.readUnsignedByte();
				
				llabel_ = sdis.readStringMy();
				rlabel_ = sdis.readStringMy();
				
				// Copies every byte the stream reports as available after the labels, which can
				// run past this control's own fields; subclasses parse only from the start of
				// control_data_.
				byte[] temp = new byte[sdis.available()];
				sdis.read(temp);
				control_data_ = temp;
			}
			catch(IOException e)
			{	
				if(sdis != null)
				{					
					try{sdis.close();} 
					catch(IOException e1){}
				}
			}
		}
		
		public ControlType GetType() { return control_type_; }
		public int GetFlags() { return flags_; }
		public int GetWidth() { return width_; }
		/**
		 * Most controls are one row tall; Checkbox, Labelbox and Outputbox override this with a
		 * height read from their data.
		 */
		public int GetHeight() { return 1; }
		public int GetLWidth() { return lwidth_; }
		/**
		 * Base controls have no placeholder; the edit-style subclasses return the string they
		 * parsed when cfPlaceholder is set.
		 */
		public String GetPlaceholderValue() { return ""; }
		public int GetRWidth() { return rwidth_; }
		public String GetLLabel() { return llabel_; }
		public String GetRLabel() { return rlabel_; }
		
		public void SetRWidth(int newWidth) { rwidth_ = newWidth; }
		public String getCacheValue() { return cacheValue_; }
	}
	
	// weightbox
	public class Weightbox extends Control
	{
		private double value_ = 0.0;
		private String placeholder_ = "";
		public Weightbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				// The optional fields sit back to back in a fixed order (value, cached string,
				// placeholder), and each is present only when its flag bit is set, so a cleared
				// flag means the next field starts where the skipped one would have. Example: with
				// cfHasValue and cfPlaceholder set but not cfCacheValue, an eight-byte double is
				// read, followed directly by the placeholder string.
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
								
				if((flags_ & ControlFlags.cfHasValue.i) != 0)
				{
					value_ = sdis.readDoubleRevers();
				}
				
				if((flags_ & ControlFlags.cfCacheValue.i) != 0)
				{
					cacheValue_ = sdis.readStringMy();
				}
				
				if((flags_ & ControlFlags.cfPlaceholder.i) != 0)
				{
					placeholder_ = sdis.readStringMy();
				}
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
		@Override
		public String GetPlaceholderValue() { return placeholder_; }
		public double GetValue() { return value_; }
		/**
		 * Extracts bits 6 and 7 as a value from 0 to 3; for example, flags 0x80 give (0x80 >> 6) &
		 * 3 = 2, the cfWeightboxUnitsG setting.
		 */
		public int GetUnits() { return (flags_ >> 6) & 3; }
		public boolean ShowGrams() { return (flags_ & ControlFlags.cfWeightboxShowGrams.i) != 0; }
	}
	
	// heightbox
	public class Heightbox extends Control
	{
		private double value_ = 0.0;
		private String placeholder_ = "";
		public Heightbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				// Uses the same value, cache and placeholder order and the same flag gating as
				// Weightbox.
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				
				if((flags_ & ControlFlags.cfHasValue.i) != 0)
				{
					value_ = sdis.readDoubleRevers();
				}

				if((flags_ & ControlFlags.cfCacheValue.i) != 0)
				{
					cacheValue_ = sdis.readStringMy();
				}
				
				if((flags_ & ControlFlags.cfPlaceholder.i) != 0)
				{
					placeholder_ = sdis.readStringMy();
				}
			}
			catch(IOException e)
			{
				if(sdis!=null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}		
		}
		@Override
		public String GetPlaceholderValue() { return placeholder_; }
		public double GetValue() { return value_; }
		/**
		 * Reads the same two-bit field from bits 6 and 7 as Weightbox.GetUnits.
		 */
		public int GetUnits() { return (flags_ >> 6) & 3; }
		/**
		 * Returns true when bit 5 is set, as Weightbox.ShowGrams does.
		 */
		public boolean ShowMetres() { return (flags_ & ControlFlags.cfHeightboxShowMeters.i) != 0; }
	}
	
	// datebox
	public class Datebox extends Control
	{
		public Datebox(byte[] buf, int startpos) 
		{
			super(buf, startpos);
		}
	}
	
	// timebox
	public class Timebox extends Control
	{
		public Timebox(byte[] buf, int startpos) 
		{
			super(buf, startpos);
		}
	}
	
	// checkbox
	public class Checkbox extends Control
	{
		private int height_;
		
		public Checkbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				// The checkbox data holds a single byte, its height in rows.
				height_=sdis.readUnsignedByte();
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}		
		}
		
		@Override
		public int GetHeight() {
			return height_;
		}
	}
	
	// labelbox
	public class Labelbox extends Control
	{
		private String value_;
		private int height_;
		
		public Labelbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				// The label text comes first and one height byte follows, so the string's length
				// decides where the height is read.
				value_ = sdis.readStringMy();
				height_ = sdis.readUnsignedByte();
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
		
		public String GetValue() { return value_; }
		@Override
		public int GetHeight() { return height_; }
	}
	
	// outputbox
	public class Outputbox extends Control
	{
		/**
		 * One function argument reference, read as four unsigned bytes in the order type, page,
		 * control, property.
		 */
		public class Param 
		{
			public int type_;
			public int page_;
			public int control_;
			public int property_;
		};

		private int height_;
		int function_;
		int num_params_;
		Param[] params_;
		
		public int GetFunction() { return function_; }
		public int GetParamCount() { return num_params_; }
		@Override
		public int GetHeight() { return height_; }
		public void SetHeight(int newHeight) { height_ = newHeight; }
		
		/**
		 * idx must lie in 0..GetParamCount()-1; params_ stays null if parsing failed before it was
		 * allocated.
		 */
		public Param GetParam(int idx)
		{
			return params_[idx];
		}

		
		public Outputbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				// Layout: one height byte, a four-byte function code, a two-byte parameter count,
				// then four bytes per parameter. For example, a count of 3 is followed by 12 bytes
				// of parameters.
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				height_ = sdis.readUnsignedByte();
				function_ = (int)sdis.readUnsignedIntRevers();
				num_params_ = sdis.readUnsignedShortRevers();
				params_ = new Param[num_params_];
				for(int i = 0; i < num_params_; i++)
				{
					params_[i] = new Param();
					params_[i].type_ = sdis.readUnsignedByte();
					params_[i].page_ = sdis.readUnsignedByte();
					params_[i].control_ = sdis.readUnsignedByte();
					params_[i].property_ = sdis.readUnsignedByte();
				}
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
	}
	
	// editbox
	public class Editbox extends Control
	{
		private double value_ = 0.0;
		private String placeholder_ = "";
		public Editbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				// Reads the same optional value, cache and placeholder sequence as Weightbox,
				// gated by the same flags.
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				
				if((flags_ & ControlFlags.cfHasValue.i) != 0)
				{
					value_ = sdis.readDoubleRevers();
				}

				if((flags_ & ControlFlags.cfCacheValue.i) != 0)
				{
					cacheValue_ = sdis.readStringMy();
				}
				
				if((flags_ & ControlFlags.cfPlaceholder.i) != 0)
				{
					placeholder_ = sdis.readStringMy();
				}
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
		@Override
		public String GetPlaceholderValue() { return placeholder_; }
		public double GetValue() { return value_; }
	};
	
	public class ImprovedEditbox extends Control
	{
		private String value_ = "";
		private String placeholder_ = "";
		public ImprovedEditbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				// Follows the Editbox layout, except that the value is a string rather than a
				// double, so the empty default stands when cfHasValue is clear.
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				
				if((flags_ & ControlFlags.cfHasValue.i) != 0)
				{
					value_ = sdis.readStringMy();
				}
				
				if((flags_ & ControlFlags.cfCacheValue.i) != 0)
				{
					cacheValue_ = sdis.readStringMy();
				}
				
				if((flags_ & ControlFlags.cfPlaceholder.i) != 0)
				{
					placeholder_ = sdis.readStringMy();
				}
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
		@Override
		public String GetPlaceholderValue() { return placeholder_; }
		public String GetValue() { return value_; }
	}
	
	
	// listbox
	public class Listbox extends Control
	{
		/**
		 * num_items_ comes from the data; if parsing stops early, the vectors can hold fewer
		 * entries than it reports.
		 */
		private int num_items_, selected_item_;
		private Vector<String> texts_ = new Vector<String>();
		private Vector<Double> values_ = new Vector<Double>();
		
		public Listbox(byte[] buf, int startpos)
		{
			super(buf, startpos);
			SuperDataInputStream sdis = null;
			try
			{
				sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
				// Unlike the edit controls, the cached string here comes before the item data, and
				// no value or placeholder field is read.
				if((flags_ & ControlFlags.cfCacheValue.i) != 0)
				{
					cacheValue_ = sdis.readStringMy();
				}
				
				num_items_ = sdis.readUnsignedShortRevers();
				selected_item_ = sdis.readUnsignedShortRevers();
				
				// All numeric values are stored first and all texts after them, so texts_ and
				// values_ are parallel: index i in each describes the same item. Example: two
				// items give two doubles followed by two strings.
				for(int i = 0; i < num_items_; i++)
				{
					values_.add(sdis.readDoubleRevers());
				}
				
				for(int i = 0; i < num_items_; i++)
				{
					texts_.add(sdis.readStringMy());
				}
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
		
		public int GetItemCount() { return num_items_; }
		public int GetSelectedItem() { return selected_item_; }
		/**
		 * Stores any int without checking it against GetItemCount.
		 */
		public void setSelectedItem(int item) { selected_item_ = item; }
		public String GetText(int idx) {
				return texts_.get(idx);
			}
		public double GetValue(int idx) { return values_.get(idx); }
	}
	
	/**
	 * Each offset is measured from the first byte of data, because Control skips exactly that many
	 * bytes from the blob's start. Two-byte offsets limit control starts to the first 65535 bytes.
	 */
	private class PackedFormpage
	{
		/*
		 * layout: packed_num_controls
		 * layout: offsets_to_controls
		 */
	
		public PackedFormpage(byte[] buf)
		{
			data = buf;
			SuperDataInputStream sdis = null;
			try
			{
				sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
				num_controls = sdis.readUnsignedShortRevers();
				control_offsets = new int[num_controls];
						
				for(int i = 0; i < num_controls; i++)
				{
					control_offsets[i] = sdis.readUnsignedShortRevers();
				}
				sdis.close();
			}
			catch(IOException e)
			{
				if(sdis != null)
				{					
					try{sdis.close();}
					catch(IOException e1){}
				}
			}
		}
		
		public byte[] data;
		public int num_controls;
		public int[] control_offsets;
	
	}
	
	public class Formpage
	{
		public Formpage(String title, PackedFormpage pfp)
		{
			title_ = title;
			for(int i = 0; i < pfp.num_controls; i++)
			{
				// The byte is signed, so a type code of 128 or more becomes negative and maps to
				// ctUndefined. Any unrecognised type, including ctUndefined, falls to the default
				// branch and is dropped, so controlCount can be smaller than num_controls and
				// later indices shift down.
				int ict = (int)pfp.data[pfp.control_offsets[i]];
				ControlType ct = ControlType.ConvertFromInt(ict);
				switch(ct)
				{
					case ctListbox:
						controls_.add(new Listbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctEditbox:
						controls_.add(new Editbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctWeightbox:
						controls_.add(new Weightbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctHeightbox:
						controls_.add(new Heightbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctDatebox:
						controls_.add(new Datebox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctTimebox:
						controls_.add(new Timebox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctCheckbox:
						controls_.add(new Checkbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctLabelbox:
						controls_.add(new Labelbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctOutputbox:
						controls_.add(new Outputbox(pfp.data, pfp.control_offsets[i]));
						break;
					case ctImprovedEditbox:
						controls_.add(new ImprovedEditbox(pfp.data, pfp.control_offsets[i]));
						break;
					default:
						break;
				}
			}
		}
		
		public int controlCount() { return controls_.size(); }
		public String title() { return title_; }
		/**
		 * index counts only the kept controls, not positions in the packed offset table.
		 */
		public Control controlAtIndex(int index) { return controls_.get(index); }
		
		private String title_;
		private Vector<Control> controls_ = new Vector<Control>();
	}
	
	private Vector<Formpage> formPages_ = new Vector<Formpage>();

	/**
	 * Loads the page rows for this document in formpage_id order, so formpageAtIndex(0) is the row
	 * with the lowest id.
	 */
	public CalculatorDocument(DocumentId document_id)
	{
		super(document_id);
		
		Cursor result = SQLiteImpl.executeRequest("SELECT title, data FROM calculator_document_formpage WHERE " +
				"document_id="+documentId_.packedId+" ORDER BY formpage_id;");
		
		if((result != null) &&
		   (result.moveToFirst()))
		{
			int titleColumnIndex = result.getColumnIndex("title");   
			int dataColumnIndex = result.getColumnIndex("data");
			
			// Each row becomes one Formpage. The body is entered only after moveToFirst has found
			// a row, and the loop stops once the cursor passes the last row.
			do
			{   
				String title = result.getString(titleColumnIndex);				   
				byte[] data = result.getBlob(dataColumnIndex);
				
				formPages_.add(new Formpage(title, new PackedFormpage(data)));
				
				result.moveToNext();
			}while(result.isAfterLast() == false);
		}
		if(result != null)
			result.close();
		
		// Set even when the query returned null or no rows, leaving a valid document with zero
		// form pages.
		valid_ = true;
	}
}
