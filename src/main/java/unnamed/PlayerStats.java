/*
 * Holds per-game counters and five static minimum values that shadow RecordStorage's activation
 * fields. The constructor loads the stored values and raises each to its floor in the static
 * limits array, which must be set before construction. saveToSettings writes them back, and tick
 * spends the budget in steps of 100 while adding to accumulated.
 */
package unnamed;

public final class PlayerStats {
	public int accumulated;
	public static int minA;
	public int budget;
	public static int minD;
	public int rate;
	public static int minB;
	public static int minC;
	public int state;
	public static int minE;
	public static int[] limits = null;

	public PlayerStats() {
		// Loads the activation values before they are compared with limits below.
		RecordStorage.syncActivation(false);
		this.accumulated = 0;
		this.budget = 5700;
		this.rate = 5700;

		if (RecordStorage.activationA < limits[0]) {
			minA = limits[0];
		} else {
			minA = RecordStorage.activationA;
		}

		if (RecordStorage.activationB < limits[1]) {
			minB = limits[1];
		} else {
			minB = RecordStorage.activationB;
		}

		if (RecordStorage.activationC < limits[2]) {
			minC = limits[2];
		} else {
			minC = RecordStorage.activationC;
		}

		if (RecordStorage.activationD < limits[3]) {
			minD = limits[3];
		} else {
			minD = RecordStorage.activationD;
		}

		if (RecordStorage.activationE < limits[4]) {
			minE = limits[4];
		} else {
			minE = RecordStorage.activationE;
		}

		this.state = 0;
	}

	public final boolean tick() {
		// Returns false once budget reaches zero or below. Each true call adds 6000 / rate with
		// integer division, so with rate 5700 it adds 1, and a budget of 5700 lasts 57 ticks.
		if (this.budget > 0) {
			this.budget -= 100;
			this.accumulated += 6000 / this.rate;
			return true;
		}
		return false;
	}

	public final void resetStock() {
		// Sets every minimum to 10, ignoring limits; the change persists only if saveToSettings
		// runs afterwards.
		PlayerStats.minA = 10;
		PlayerStats.minB = 10;
		PlayerStats.minC = 10;
		PlayerStats.minD = 10;
		PlayerStats.minE = 10;
	}

	public final void saveToSettings() {
		// Nothing is written back when GameScreen.gameMode is 1.
		if (GameScreen.gameMode == 1) {
			return;
		}

		// The values are narrowed to short and then persisted through syncActivation(true).
		RecordStorage.activationA = (short) PlayerStats.minA;
		RecordStorage.activationB = (short) PlayerStats.minB;
		RecordStorage.activationC = (short) PlayerStats.minC;
		RecordStorage.activationD = (short) PlayerStats.minD;
		RecordStorage.activationE = (short) PlayerStats.minE;
		RecordStorage.syncActivation(true);
	}

	public final void setLevel(int compactMode) {
		this.accumulated = 0;

		if (compactMode == 1) {
			this.accumulated = 0;
		}

		// This tests GameBoard.level, not the argument. Otherwise, mode 1 gives 5700 and mode 7
		// gives 3900.
		if (GameBoard.level > 7) {
			this.budget = 3900;
		} else {
			// For example, compactMode 3 gives (600 - 90) * 10 = 5100. compactMode 20 gives 0, so
			// the next tick returns false at once.
			this.budget = (600 - compactMode * 30) * 10;
		}
	}
}
