/*
 * Keeps a five-row high-score table in the record store "TOP5", in a static array of rank, score
 * and name. Each record holds one writeUTF string of the form score^&^name, and record IDs 1 to 5
 * map to ranks 1 to 5. If the store does not exist yet, the constructor fills the defaults,
 * creates the store and writes them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class HighScores {
	private RecordStore store = null;
	private static String[][] scores = new String[5][3];
	private static String[] defaultScores = new String[]{"1", "0", "---", "2", "0", "---", "3", "0", "---", "4", "0", "---", "5", "0", "---"};

	public HighScores() {
		this.store = null;

		try {
			this.store = RecordStore.openRecordStore("TOP5", false);

			for (short i = 0; i < 5; i++) {
				String rec = this.readRecord(this.store, i + 1);
				HighScores.scores[i][0] = String.valueOf(i + 1);
				// A record that lacks the separator makes indexOf return -1, so substring throws
				// and the general catch ends loading; rows not yet read keep their earlier
				// contents.
				HighScores.scores[i][1] = rec.substring(0, rec.indexOf("^&^"));
				HighScores.scores[i][2] = rec.substring(rec.indexOf("^&^") + 3, rec.length());
			}
			
			this.store.closeRecordStore();
		} catch (RecordStoreNotFoundException rexc) {
			try {
				for (int i = 0; i < 5; i++) {
					// The defaults are stored flat, three entries per row, so row i starts at i*3;
					// for example, row 2 takes entries 6, 7 and 8, giving "3", "0", "---".
					HighScores.scores[i][0] = HighScores.defaultScores[i * 3];
					HighScores.scores[i][1] = HighScores.defaultScores[i * 3 + 1];
					HighScores.scores[i][2] = HighScores.defaultScores[i * 3 + 2];
				}

				this.store = RecordStore.openRecordStore("TOP5", true);
				this.writeScores(this.store, HighScores.scores);
				this.store.closeRecordStore();
			} catch (Exception ignored) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only the score and name columns are written, because rank is rebuilt from the record ID on
	 * load. The records are added in row order, so on a freshly created store they get IDs 1 to 5,
	 * which matches readRecord(i + 1).
	 */
	private void writeScores(RecordStore store, String[][] scores) {
		try {
			for (short i = 0; i < 5; i++) {
				String data = new StringBuffer().append(scores[i][1]).append("^&^").append(scores[i][2]).toString();

				try {
					ByteArrayOutputStream byteos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(byteos);

					dos.writeUTF(data);
					dos.flush();
					store.addRecord(byteos.toByteArray(), 0, byteos.toByteArray().length);
				} catch (Exception exception) {
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns the record's UTF string, or "" if the record cannot be read or decoded.
	 */
	private String readRecord(RecordStore store, int index) {
		try {
			try {
				ByteArrayInputStream bytein = new ByteArrayInputStream(store.getRecord(index));

				DataInputStream datain = new DataInputStream(bytein);
				return datain.readUTF();
			} catch (Exception e) {
				return new String("");
			}
		} catch (Throwable t) {
			return null;
		}
	}
}
