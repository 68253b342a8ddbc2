/*
 * Saves and reads the sound on/off setting as one 4-byte int in record 1 of the record store
 * "snd". The read returns true whenever the store or record cannot be read, so sound defaults to
 * on. The write creates the store if needed, adds the record when the store is empty, and
 * otherwise overwrites record 1. Menu labels, table headers and a colour table are kept here as
 * static constants.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SoundStore {
   private static final String[] pauseMenu = new String[]{"返回游戏", "保存进度", "游戏帮助", "游戏设置", "回主菜单"};
   private static final String[] qqMenu = new String[]{"开始游戏", "读取进度", "游戏帮助", "游戏设置", "游戏排行", "退出游戏"};

   static {
      // Results are discarded; only the shared font is queried
      GameCanvas.smallFont.getHeight();
      GameCanvas.smallFont.getHeight();
      GameCanvas.smallFont.getHeight();
   }

   private static final int[] gsaLevelColors = new int[]{6515630, 3355494, 12900348, 13993363, 9507389, 16777215, 1000318, 3355494, 12900348};
   private static final String[] otHeaders = new String[]{"名次", "分数", "名字"};

   public static final boolean isSoundEnabled() {
      DataInputStream stream = null;
      RecordStore store = null;

      boolean result;
      try {
         // false means a missing store throws, and the catch then returns true.
         store = RecordStore.openRecordStore("snd", false);
         byte[] record = store.getRecord(1);
         store.closeRecordStore();
         stream = new DataInputStream(new ByteArrayInputStream(record));
         boolean on;
         // Only the value 1 means on. Any other stored int reads as off.
         if (stream.readInt() == 1) {
            on = true;
         } else {
            on = false;
         }

         result = on;
      } catch (Exception e) {
         return true;
      }

      return result;
   }

   public static final boolean saveSoundSetting(boolean on) {
      boolean saved = false;
      RecordStore store = null;

      try {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteOut);

         byte data;
         if (on) {
            data = 1;
         } else {
            data = 0;
         }

         // The byte widens to a 4-byte int, so the record is always 4 bytes long.
         out.writeInt(data);
         byte[] record = byteOut.toByteArray();
         store = RecordStore.openRecordStore("snd", true);
         if (store.getNumRecords() == 0) {
            // The first record added to an empty store gets ID 1, which matches the getRecord(1)
            // read above.
            store.addRecord(record, 0, record.length);
         } else {
            store.setRecord(1, record, 0, record.length);
         }

         store.closeRecordStore();
         System.gc();
         saved = true;
      } catch (Exception e) {
         // On failure the store is closed if it was opened, and false is returned.
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception closeFailed) {
         }
      }

      return saved;
   }
}
