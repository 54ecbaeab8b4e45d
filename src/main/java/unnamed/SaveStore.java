/*
 * Keeps all saved game data in one record of an RMS store, read and written through a shared byte
 * buffer and the cursor position. loadState and saveState call the BattleScreen and HighScores
 * methods in the same order, and those use the helpers here, so the two orders must match. A store
 * that cannot be opened is created with an empty record and filled with defaults. openStore
 * returns false while opened is set; closeStore clears it.
 */
package unnamed;

import com.ixtatec.wcp2010.WCP2010;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class SaveStore
{

	private static boolean opened;

	private static RecordStore store;
	private static int recordId = 1;

	private static byte[] buffer;

	private static int bufferSize;
	public static int position;

	public static final void writeState()
	{
		BattleScreen.enableAllDone();
	}

	public static final void loadState()
	{
		// The reset calls set default data and return byte counts, which size the buffer when no
		// record is read.
		bufferSize = 0;
		bufferSize += BattleScreen.resetFlags();
		bufferSize += BattleScreen.resetSlotOrder();
		bufferSize += BattleScreen.initDone();
		bufferSize += BattleScreen.resetProgressData();
		bufferSize += HighScores.initialize();
		if (openStore())
		{
			try
			{
				buffer = store.getRecord(recordId);
				if (buffer != null)
				{
					bufferSize = buffer.length;
					position = 0;
					BattleScreen.loadFlags();
					BattleScreen.loadProgress();
					BattleScreen.loadDoneFlags();
					BattleScreen.loadSlotOrder();
					HighScores.load();
				}
				else
				{
					closeStore();
					resetBuffer();
				}
			}
			catch (Exception ex)
			{
				// A missing record or any read failure rebuilds the buffer at its default size and
				// saves it, once the store is closed for the save to open.
				closeStore();
				resetBuffer();
			}
			finally
			{
				closeStore();
			}
		}
	}

	public static final synchronized boolean saveState()
	{
		// Serialising restarts at position 0, and the whole buffer is written whatever position
		// ends at.
		if (WCP2010.ready && openStore())
		{
			try
			{
				position = 0;
				BattleScreen.saveFlags();
				BattleScreen.saveProgress();
				BattleScreen.saveDoneFlags();
				BattleScreen.saveSlotOrder();
				HighScores.save();
			}
			catch (Exception ex)
			{
				closeStore();
				return false;
			}
			try
			{
				store.setRecord(recordId, buffer, 0, buffer.length);
			}
			catch (Throwable ex)
			{
				try
				{
					closeStore();
					opened = false;
				}
				finally
				{
					closeStore();
				}
				return false;
			}
			closeStore();
			return true;
		}
		return false;
	}

	/**
	 * If allocation fails the old buffer stays, and bufferSize follows whichever is current.
	 */
	private static final void growBuffer(int extra)
	{
		try
		{
			byte[] grown = new byte[buffer.length + extra];
			System.arraycopy(buffer, 0, grown, 0, buffer.length);
			buffer = grown;
		}
		catch (Throwable ex) {}
		bufferSize = buffer.length;
	}

	private static final void closeStore()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (RecordStoreException ex) {}
		finally
		{
			opened = false;
		}
	}

	private static final boolean createStore()
	{
		try
		{
			opened = true;
			store = RecordStore.openRecordStore("WCP2010.rms", true);
			recordId = store.addRecord(null, 0, 0);
			closeStore();
			resetBuffer();
			return true;
		}
		catch (RecordStoreFullException ex)
		{
			WCP2010.ready = false;
			opened = false;
			return false;
		}
		catch (RecordStoreException ex)
		{
			opened = false;
			return false;
		}
	}

	private static final synchronized boolean openStore()
	{
		if (!opened)
			try
			{
				opened = true;
				store = RecordStore.openRecordStore("WCP2010.rms", false);
				// The record is taken to be the last one added, one below the next id.
				recordId = store.getNextRecordID() - 1;
				return true;
			}
			catch (RecordStoreFullException ex)
			{
				WCP2010.ready = false;
				opened = false;
				// With ready cleared, the defaults that createStore saves are not written.
				if (createStore()) return openStore();
				return false;
			}
			catch (RecordStoreException ex)
			{
				opened = false;
				if (createStore()) return openStore();
				return false;
			}
		return false;
	}

	/**
	 * Format: one length byte, then one byte per char. A length running past the buffer gives an
	 * empty result, position left after the length byte.
	 */
	public static final char[] readString()
	{
		if (buffer.length <= position) return "".toCharArray();
		byte len = buffer[position++];
		if (buffer.length < position + len) return "".toCharArray();
		char[] chars = new char[len];
		for (int k = 0; k < len; k++)
		{
			chars[k] = (char)buffer[position];
			position++;
		}
		if (chars.length == 0) return "".toCharArray();
		return chars;
	}

	public static final void writeString(char[] chars)
	{
		int len = 0;
		if (chars != null) len = chars.length;
		if (buffer.length < position + len + 1) growBuffer(len + 1);
		// Each char keeps only its low 8 bits; null is stored as length 0.
		buffer[position++] = (byte)len;
		for (int k = 0; k < len; k++)
			buffer[position++] = (byte)chars[k];
	}

	/**
	 * With skip set the byte is passed over, so a field keeps its stored value.
	 */
	public static final void writeBoolean(boolean value, boolean skip)
	{
		if (buffer.length <= position) growBuffer(1);
		if (!skip)
		{
			if (value)
			{
				buffer[position++] = 1;
				return;
			}
			buffer[position++] = 0;
			return;
		}
		position++;
	}

	public static final void writeByte(byte value, boolean skip)
	{
		if (buffer.length <= position) growBuffer(1);
		if (!skip)
		{
			buffer[position++] = value;
			return;
		}
		position++;
	}

	/**
	 * Big-endian: 0x01020304 is stored as bytes 1, 2, 3, 4.
	 */
	public static final void writeInt(int value, boolean skip)
	{
		if (buffer.length < position + 4) growBuffer(4);
		if (!skip)
		{
			buffer[position++] = (byte)(value >> 24 & 255);
			buffer[position++] = (byte)(value >> 16 & 255);
			buffer[position++] = (byte)(value >> 8 & 255);
			buffer[position++] = (byte)(value & 255);
			return;
		}
		position += 4;
	}

	/**
	 * With fewer than 4 bytes left it returns 0 and position stays put.
	 */
	public static final int readInt()
	{
		if (buffer.length >= position + 4) return (buffer[position++] & 0xFF) << 24 | (buffer[position++] & 0xFF) << 16
				| (buffer[position++] & 0xFF) << 8 | buffer[position++] & 0xFF;
		return 0;
	}

	public static final byte readByte()
	{
		if (buffer.length > position) return buffer[position++];
		return 0;
	}

	public static final boolean readBoolean()
	{
		// Only a stored 1 is true.
		if (buffer.length > position && buffer[position++] == 1) return true;
		return false;
	}

	public static final void resetBuffer()
	{
		bufferSize = 0;
		bufferSize += BattleScreen.resetFlags();
		bufferSize += BattleScreen.resetSlotOrder();
		bufferSize += BattleScreen.initDone();
		bufferSize += BattleScreen.resetProgressData();
		bufferSize += HighScores.initialize();
		buffer = new byte[bufferSize];
		saveState();
	}
}
