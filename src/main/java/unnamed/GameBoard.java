/*
 * Keeps the grid for a pair-matching tile game and the rules for dealing, shuffling, joining and
 * removing tiles. newGame deals pairs into a grid ringed by empty cells and then shuffles them.
 * selectCell gathers up to two chosen cells, and findPath looks for a route of at most two bends
 * between two tiles of the same kind, using isPathClear and findSegment. clearPair empties a pair
 * and packs the remaining tiles according to compactMode, and isDeadlocked reuses findPath to
 * store a hint pair or report that none exists. The grid stays null until newGame runs, and level,
 * columns and rows are shared by every instance.
 */
package unnamed;

import java.util.Random;

public final class GameBoard {
   public boolean boardReady;
   /**
    * Selects how compactByMode packs tiles after a pair is cleared; 2 to 7 each choose a packing
    * direction, and the default 1 leaves tiles where they are.
    */
   public short compactMode;
   /**
    * Shared by every board, and each constructor resets it to 1; newGame reads it to decide how
    * many tile kinds to deal.
    */
   public static short level = 1;
   public boolean moveValid;
   /**
    * Size of the play area only: cells is allocated two larger in each dimension, so a ring of
    * empty cells at index 0 and at columns+1 or rows+1 surrounds the tiles.
    */
   public static short columns = 14;
   public static short rows = 10;
   /**
    * Indexed as [col][row]; 0 means empty and any other value is a tile kind. It stays null until
    * newGame allocates it.
    */
   public short[][] cells;
   public int cellCount;
   /**
    * The two slots for the player's choice; selectionState says how many of them currently count.
    */
   public Point[] selectedCells;
   /**
    * Filled by isDeadlocked with the first joinable pair it finds, and hintCount is then set to 2.
    */
   public Point[] hintCells;
   public int hintCount;
   public Point cursor;
   /**
    * Holds 0, 1 or 2, the number of selectedCells slots in use; selectCell turns 2 back into 0 on
    * the next click.
    */
   public short selectionState;
   public int originX;
   public int originY;
   /**
    * The route from the last successful findPath: four points, running from the first tile through
    * two corners (or repeated endpoints) to the second.
    */
   public ObjectList currentPath;

   /**
    * Only places the cursor, selection and hint points; cells is left null, so newGame must run
    * before any method that reads the grid.
    */
   public GameBoard() {
      this.boardReady = true;
      this.compactMode = 1;
      this.moveValid = true;
      this.selectedCells = new Point[2];
      this.hintCells = new Point[2];
      this.cursor = new Point();
      this.selectionState = 0;
      this.originX = 0;
      this.originY = 0;
      this.currentPath = new ObjectList();
      this.cursor.col = 1;
      this.cursor.row = 1;
      this.selectedCells[0] = new Point();
      this.selectedCells[0].col = 1;
      this.selectedCells[0].row = 1;
      this.selectedCells[1] = new Point();
      this.selectedCells[1].col = 1;
      this.selectedCells[1].row = 1;
      this.hintCells[0] = new Point();
      this.hintCells[1] = new Point();
      level = 1;
   }

   public final void newGame() {
      // With this fixed seed the sequence of kinds dealt is the same every game; the layout still
      // differs because shuffle uses an unseeded Random.
      Random random = new Random(1000L);
      try {
         this.cursor.col = 1;
         this.cursor.row = 1;
         this.selectedCells[0].col = 1;
         this.selectedCells[0].row = 1;
         this.selectedCells[1].col = 1;
         this.selectedCells[1].row = 1;
         this.hintCount = 0;
         this.selectionState = 0;
         this.cells = null;
         // The extra column and row on each side form the empty border, which lets findPath route
         // around the outside of the tiles.
         this.cells = new short[columns + 2][rows + 2];

         short x;
         for(x = 0; x < columns + 2; ++x) {
            for(short y = 0; y < rows + 2; ++y) {
               this.cells[x][y] = 0;
            }
         }

         for(x = 0; x < columns + 2; ++x) {
            for(short y = 0; y < rows + 2; ++y) {
               this.cells[x][y] = 0;
            }
         }

         short kinds;
         // Decides the number of kinds. The shift binds after the subtraction, so the value is 25
         // + ((level - 1) << 1) % 11: level 1 gives 25, level 3 gives 29, level 5 gives 33, and
         // any level above 5 gives 38.
         if(level > 5) {
            kinds = 38;
         }
         else {
            kinds = (short)(25 + (level - 1 << 1) % 11);
         }

         // tiles are placed as matching pairs in neighbouring columns, then shuffled
         for(x = 1; x <= columns / 2; ++x) {
            for(short y = 1; y <= rows; ++y) {
               // nextInt() % kinds lies between -(kinds-1) and kinds-1, so taking abs and adding
               // one gives a kind from 1 to kinds. Each value is written to columns 2x-1 and 2x of
               // the same row, so x from 1 to 7 fills columns 1 to 14, and every kind appears an
               // even number of times.
               int tile = 1 + Math.abs(random.nextInt() % kinds);
               this.cells[x << 1][y] = (short)tile;
               this.cells[(x << 1) - 1][y] = (short)tile;
            }
         }

         // For the default 14 by 10 grid this is 140; clearPair does not change it.
         this.cellCount = columns * rows;
         this.shuffle();
         this.boardReady = true;
      }
      catch(Exception ex) {
      }
   }

   public final void clearPair(int x1, int y1, int x2, int y2, int ignored) {
      try {
         // Both cells must lie inside the play area, 1..columns by 1..rows, or nothing changes.
         // Tile kinds are not compared here, so matching the pair is left to the caller.
         if(x1 > 0 && y1 > 0 && x1 <= columns && y1 <= rows && x2 > 0 && y2 > 0 && x2 <= columns && y2 <= rows) {
            this.cells[x1][y1] = 0;
            this.cells[x2][y2] = 0;
            // The cells are emptied before compaction, so the packing moves the remaining tiles of
            // those lines over the gaps.
            this.compactByMode(x1, y1, x2, y2);
         }

      }
      catch(Exception ex) {
      }
   }

   // true when the straight line between the two cells has no tiles in between
   private boolean isPathClear(int x1, int y1, int x2, int y2) {
      if(x1 != x2 && y1 != y2) {
         return false;
      }
      if(x1 == x2 && y1 == y2) {
         return true;
      }

      try {
         if(x1 == x2) {
            int y;
            if(y1 < y2) {
               // Only the cells strictly between the endpoints are checked, so the endpoints may
               // hold tiles; for example, (3,2) to (3,6) checks rows 3, 4 and 5.
               for(y = y1 + 1; y < y2; ++y) {
                  if(this.cells[x1][y] != 0) {
                     return false;
                  }
               }
               return true;
            }
            else {
               for(y = y2 + 1; y < y1; ++y) {
                  if(this.cells[x1][y] != 0) {
                     return false;
                  }
               }
               return true;
            }
         }
         else {
            if(y1 != y2) {
               return true;
            }
            else {
               int x;
               if(x1 < x2) {
                  for(x = x1 + 1; x < x2; ++x) {
                     if(this.cells[x][y1] != 0) {
                        return false;
                     }
                  }
                  return true;
               }
               else {
                  for(x = x2 + 1; x < x1; ++x) {
                     if(this.cells[x][y1] != 0) {
                        return false;
                     }
                  }
               }
            }
         }
      }
      catch(Exception ex) {
         return true;
      }

      return true;
   }

   // Extends both cells through empty neighbours along one axis and returns the
   // overlapping range (col = low end, row = high end), or null if there is none.
   private Point findSegment(int x1, int y1, int x2, int y2, int direction) {
      Point range = new Point();
      int[] bounds = new int[4];

      try {
         if(x1 < 0 || x2 < 0 || y1 < 0 || y2 < 0 || x1 > columns || x2 > columns || y1 > rows || y2 > rows) {
            return null;
         }

         // bounds[0..1] is the run of the first cell along row y1, and bounds[2..3] is the run of
         // the second cell along row y2. Each run starts at the cell itself and grows through
         // empty cells until it meets a tile or passes the border.
         if(direction == 0) {
            bounds[1] = x1;
            bounds[0] = x1;
            bounds[3] = x2;
            bounds[2] = x2;
            // Because the border ring is empty, a run can reach index 0 or columns+1; for example,
            // a tile at column 3 with columns 1 and 2 empty gets a low end of 0.
            while(this.cells[bounds[0] - 1][y1] == 0) {
               --bounds[0];
               if(bounds[0] <= 0) {
                  break;
               }
            }

            while(this.cells[bounds[1] + 1][y1] == 0) {
               ++bounds[1];
               if(bounds[1] > columns) {
                  break;
               }
            }

            while(this.cells[bounds[2] - 1][y2] == 0) {
               --bounds[2];
               if(bounds[2] <= 0) {
                  break;
               }
            }

            do {
               if(this.cells[bounds[3] + 1][y2] != 0) {
                  break;
               }
               ++bounds[3];
            }
            while(bounds[3] <= columns);
         }
         else if(direction == 1) {
            // Same as the horizontal case, but the runs extend along columns x1 and x2 through the
            // rows.
            bounds[1] = y1;
            bounds[0] = y1;
            bounds[3] = y2;
            bounds[2] = y2;

            while(this.cells[x1][bounds[0] - 1] == 0) {
               --bounds[0];
               if(bounds[0] <= 0) {
                  break;
               }
            }

            while(this.cells[x1][bounds[1] + 1] == 0) {
               ++bounds[1];
               if(bounds[1] > rows) {
                  break;
               }
            }

            while(this.cells[x2][bounds[2] - 1] == 0) {
               --bounds[2];
               if(bounds[2] <= 0) {
                  break;
               }
            }

            do {
               if(this.cells[x2][bounds[3] + 1] != 0) {
                  break;
               }
               ++bounds[3];
            }
            while(bounds[3] <= rows);
         }

         // If the two runs share no position, no single perpendicular line can join the two tiles.
         if(bounds[0] > bounds[3] || bounds[1] < bounds[2]) {
            return null;
         }

         // The result is the intersection of the two runs; for example, runs [0,5] and [4,9] give
         // col 4 and row 5.
         if(bounds[3] > bounds[1]) {
            range.row = bounds[1];
         }
         else {
            range.row = bounds[3];
         }

         if(bounds[2] > bounds[0]) {
            range.col = bounds[2];
         }
         else {
            range.col = bounds[0];
         }

         if(range.col > range.row) {
            int swap = range.col;
            range.col = range.row;
            range.row = swap;
         }

         return range;
      }
      catch(Exception ex) {
         return range;
      }
   }

   public final ObjectList findPath(Point first, Point second) {
      ObjectList path = new ObjectList();
      Point bendFirst = new Point();
      Point bendSecond = new Point();
      boolean found = false;
      int line = 0;

      try {
         this.currentPath.removeAllElements();
         path.removeAllElements();
         path.addElement(first);
         // A kind mismatch or an empty cell resets selectionState to 0 and returns null. Choosing
         // the same cell twice also returns null, but leaves selectionState as it is.
         if(this.cells[first.col][first.row] != this.cells[second.col][second.row]) {
            this.selectionState = 0;
            return null;
         }

         if(this.cells[first.col][first.row] == 0 || this.cells[second.col][second.row] == 0) {
            this.selectionState = 0;
            return null;
         }

         if(first.col == second.col && first.row == second.row) {
            return null;
         }

         // A direct line gives first, first, second, second, so the path always holds four points
         // whether or not it bends.
         if(this.isPathClear(first.col, first.row, second.col, second.row)) {
            path.addElement(first);
            path.addElement(second);
            path.addElement(second);
            this.currentPath = path;
            return path;
         }

         // Looks for a vertical connector. span holds the columns where both tiles' rows are open,
         // and each candidate column x is tested with a vertical line between the two rows. If the
         // connector column is first.col or second.col, the route has a single bend.
         Point span = this.findSegment(first.col, first.row, second.col, second.row, 0);
         if(span != null) {
            // The scan starts at first's column, moves toward span.row and then back toward
            // span.col, so connectors nearest that column are preferred; for example, span [4,9]
            // with first at column 6 tries 6, 7, 8, 9, then 6, 5, 4.
            if(first.col >= span.col && first.col <= span.row) {
               for(int x = first.col; x <= span.row; ++x) {
                  if(this.isPathClear(x, first.row, x, second.row)) {
                     found = true;
                     line = x;
                     break;
                  }
               }
               for(int x = first.col; x >= span.col && !found; --x) {
                  if(this.isPathClear(x, first.row, x, second.row)) {
                     found = true;
                     line = x;
                     break;
                  }
               }
            }
            else if(second.col >= span.col && second.col <= span.row) {
               for(int x = second.col; x <= span.row; ++x) {
                  if(this.isPathClear(x, first.row, x, second.row)) {
                     found = true;
                     line = x;
                     break;
                  }
               }
               for(int x = second.col; x >= span.col && !found; --x) {
                  if(this.isPathClear(x, first.row, x, second.row)) {
                     found = true;
                     line = x;
                     break;
                  }
               }
            }
            else {
               // When neither tile's column lies in the span, the columns are tried from span.col
               // upward.
               for(int x = span.col; x <= span.row; ++x) {
                  if(this.isPathClear(x, first.row, x, second.row)) {
                     found = true;
                     line = x;
                     break;
                  }
               }
            }

            if(found) {
               bendFirst.col = line;
               bendFirst.row = first.row;
               bendSecond.col = line;
               bendSecond.row = second.row;
               path.addElement(bendFirst);
               path.addElement(bendSecond);
               path.addElement(second);
               this.currentPath = path;
               return path;
            }
         }

         // Otherwise the same search runs with a horizontal connector: it tries rows where both
         // tiles' columns are open, and tests each with a horizontal line from first.col to
         // second.col.
         span = this.findSegment(first.col, first.row, second.col, second.row, 1);
         if(span == null) {
            return null;
         }

         if(first.row >= span.col && first.row <= span.row) {
            for(int y = first.row; y <= span.row && !found; ++y) {
               if(this.isPathClear(first.col, y, second.col, y)) {
                  found = true;
                  line = y;
                  break;
               }
            }
            for(int y = first.row; y >= span.col && !found; --y) {
               if(this.isPathClear(first.col, y, second.col, y)) {
                  found = true;
                  line = y;
                  break;
               }
            }
         }
         else if(second.row >= span.col && second.row <= span.row && !found) {
            for(int y = second.row; y <= span.row && !found; ++y) {
               if(this.isPathClear(first.col, y, second.col, y)) {
                  found = true;
                  line = y;
                  break;
               }
            }
            for(int y = second.row; y >= span.col && !found; --y) {
               if(this.isPathClear(first.col, y, second.col, y)) {
                  found = true;
                  line = y;
                  break;
               }
            }
         }
         else {
            for(int y = span.col; y <= span.row && !found; ++y) {
               if(this.isPathClear(first.col, y, second.col, y)) {
                  found = true;
                  line = y;
                  break;
               }
            }
         }

         if(!found) {
            return null;
         }

         // The route is first, then (first.col, line), then (second.col, line), then second.
         bendFirst.col = first.col;
         bendFirst.row = line;
         bendSecond.col = second.col;
         bendSecond.row = line;
         path.addElement(bendFirst);
         path.addElement(bendSecond);
         path.addElement(second);
         this.currentPath = path;
         return path;
      }
      catch(Exception ex) {
         this.currentPath = path;
         return path;
      }
   }

   public final void shuffle() {
      GameScreen.animating = true;
      this.selectionState = 0;
      Random random = new Random();
      int filled = 0;
      short secondRow = 0;
      short firstRow = 0;
      short secondCol = 0;
      short firstCol = 0;

      try {
         // filled counts the remaining tiles; with none left, the modulo below divides by zero,
         // and the catch prints the error.
         for(short x = 1; x <= columns; ++x) {
            for(short y = 1; y <= rows; ++y) {
               if(this.cells[x][y] != 0) {
                  ++filled;
               }
            }
         }

         // Runs 121 rounds, each swapping two randomly chosen tiles. Only occupied cells are
         // picked, so empty cells stay empty and the count of each kind is kept.
         for(int round = 0; round <= 120; ++round) {
            for(int pick = 0; pick < 2; ++pick) {
               int seen = 0;
               boolean picked = false;
               // target is an ordinal from 1 to filled. The scan walks down each column, counting
               // tiles, and stops on the tile where the count reaches target; for example, if
               // column 1 holds tiles at rows 1, 2 and 4, target 3 picks (1,4). Both picks can
               // land on the same tile, and then the round changes nothing.
               short target = (short)(Math.abs(random.nextInt() % filled) + 1);
               for(short x = 1; x <= columns; ++x) {
                  short y = 1;
                  while(y <= rows) {
                     if(this.cells[x][y] != 0) {
                        ++seen;
                     }
                     if(seen < target) {
                        ++y;
                        continue;
                     }
                     if(pick == 0) {
                        firstCol = x;
                        firstRow = y;
                     }
                     else if(pick == 1) {
                        secondCol = x;
                        secondRow = y;
                     }
                     picked = true;
                     break;
                  }
                  if(picked) {
                     break;
                  }
               }
            }

            if(this.cells[firstCol][firstRow] != 0 && this.cells[secondCol][secondRow] != 0) {
               short tile = this.cells[firstCol][firstRow];
               this.cells[firstCol][firstRow] = this.cells[secondCol][secondRow];
               this.cells[secondCol][secondRow] = tile;
            }
         }
      }
      catch(Exception ex) {
         System.out.println(new StringBuffer().append("error in shuffle: ").append(ex.toString()).toString());
      }
   }

   // Moves the non-empty tiles of one line within [from, to] to one end and clears the rest.
   private void compactLine(int index, int from, int to, boolean inColumn, boolean forward) {
      if(from > to) {
         return;
      }

      try {
         // inColumn works on cells[index][i], which is column index over rows from..to; otherwise
         // it works on cells[i][index], which is row index over columns.
         if(inColumn) {
            // forward packs the tiles toward from, and otherwise toward to, keeping their order;
            // for example, rows 1..5 holding 0,3,0,7,0 become 3,7,0,0,0 forward or 0,0,0,3,7
            // backward. The write position never passes the read position, so tiles move in place.
            if(forward) {
               int target = from;
               for(int i = from; i <= to; ++i) {
                  if(this.cells[index][i] != 0) {
                     this.cells[index][target] = this.cells[index][i];
                     ++target;
                  }
               }
               for(int i = target; i <= to; ++i) {
                  this.cells[index][i] = 0;
               }
               return;
            }
            int target = to;
            for(int i = to; i >= from; --i) {
               if(this.cells[index][i] != 0) {
                  this.cells[index][target] = this.cells[index][i];
                  --target;
               }
            }
            for(int i = target; i >= from; --i) {
               this.cells[index][i] = 0;
            }
            return;
         }

         if(forward) {
            int target = from;
            for(int i = from; i <= to; ++i) {
               if(this.cells[i][index] != 0) {
                  this.cells[target][index] = this.cells[i][index];
                  ++target;
               }
            }
            for(int i = target; i <= to; ++i) {
               this.cells[i][index] = 0;
            }
            return;
         }
         int target = to;
         for(int i = to; i >= from; --i) {
            if(this.cells[i][index] != 0) {
               this.cells[target][index] = this.cells[i][index];
               --target;
            }
         }
         for(int i = target; i >= from; --i) {
            this.cells[i][index] = 0;
         }
      }
      catch(Exception ex) {
         return;
      }
   }

   /**
    * Packs tiles after a pair is cleared, according to compactMode. Mode 1 and unknown modes leave
    * tiles in place. Always returns 1.
    */
   private int compactByMode(int x1, int y1, int x2, int y2) {
      try {
         switch(this.compactMode) {
         case 2:
            // Mode 2 packs both tiles' columns toward row 1, and mode 3 packs both rows toward
            // column 1. If both cells share a line, it is packed twice, and the second pass
            // changes nothing.
            this.compactLine(x1, 1, rows, true, true);
            this.compactLine(x2, 1, rows, true, true);
            break;
         case 3:
            this.compactLine(y1, 1, columns, false, true);
            this.compactLine(y2, 1, columns, false, true);
            break;
         case 4:
            // Mode 4 splits each column at rows/2, which is 5 for 10 rows. A cell in rows 1..5
            // packs that half toward row 1, and one in rows 6..10 packs toward the last row, so
            // tiles move to the outer edges. Only the half holding the cleared cell is touched.
            if(y1 <= rows / 2) {
               this.compactLine(x1, 1, rows / 2, true, true);
            }
            else {
               this.compactLine(x1, rows / 2 + 1, rows, true, false);
            }

            if(y2 <= rows / 2) {
               this.compactLine(x2, 1, rows / 2, true, true);
               break;
            }
            this.compactLine(x2, rows / 2 + 1, rows, true, false);
            break;
         case 5:
            // Mode 5 does the same across a row, splitting at columns/2 (7): the left half packs
            // toward column 1 and the right half toward the last column.
            if(x1 <= columns / 2) {
               this.compactLine(y1, 1, columns / 2, false, true);
            }
            else {
               this.compactLine(y1, columns / 2 + 1, columns, false, false);
            }

            if(x2 <= columns / 2) {
               this.compactLine(y2, 1, columns / 2, false, true);
               break;
            }
            this.compactLine(y2, columns / 2 + 1, columns, false, false);
            break;
         case 6:
            // Mode 6 reverses mode 4: each half packs toward the split, at rows/2 and rows/2+1.
            if(y1 <= rows / 2) {
               this.compactLine(x1, 1, rows / 2, true, false);
            }
            else {
               this.compactLine(x1, rows / 2 + 1, rows, true, true);
            }

            if(y2 <= rows / 2) {
               this.compactLine(x2, 1, rows / 2, true, false);
               break;
            }
            this.compactLine(x2, rows / 2 + 1, rows, true, true);
            break;
         case 7:
            // Mode 7 reverses mode 5, packing each half toward columns/2 and columns/2+1.
            if(x1 <= columns / 2) {
               this.compactLine(y1, 1, columns / 2, false, false);
            }
            else {
               this.compactLine(y1, columns / 2 + 1, columns, false, true);
            }

            if(x2 <= columns / 2) {
               this.compactLine(y2, 1, columns / 2, false, false);
               break;
            }
            this.compactLine(y2, columns / 2 + 1, columns, false, true);
            break;
         default:
            break;
         }
      }
      catch(Exception ex) {
      }
      return 1;
   }

   public final void selectCell(int col, int row) {
      try {
         // A completed pair is dropped on the next click, so that click starts a new selection.
         if(this.selectionState >= 2) {
            this.selectionState = 0;
         }

         // Clicking an empty cell leaves the selection unchanged.
         if(this.cells[col][row] == 0) {
            this.moveValid = true;
         }
         else {
            // Clicking the most recently chosen cell clears the whole selection.
            if(this.selectionState >= 1 && this.selectedCells[this.selectionState - 1].col == col && this.selectedCells[this.selectionState - 1].row == row) {
               this.selectionState = 0;
               this.moveValid = true;
               return;
            }

            // At state 1, a tile of a different kind replaces the first choice instead of forming
            // a pair.
            if(this.selectionState == 1 && this.cells[this.selectedCells[this.selectionState - 1].col][this.selectedCells[this.selectionState - 1].row] != this.cells[col][row]) {
               this.selectedCells[this.selectionState - 1].col = col;
               this.selectedCells[this.selectionState - 1].row = row;
               this.selectionState = 1;
               this.moveValid = true;
               return;
            }

            // At state 1, a click on the first chosen cell resets the selection instead of pairing.
            if(this.selectionState != 1 || this.selectedCells[this.selectionState - 1].col != col || this.selectedCells[this.selectionState - 1].row != row) {
               // Otherwise the cell fills the next slot; for example, choosing (3,4) and then
               // (6,4), both of kind 5, leaves selectionState at 2 with both cells stored.
               this.selectedCells[this.selectionState].col = col;
               this.selectedCells[this.selectionState].row = row;
               this.selectionState += 1;
            }
            else {
               this.selectionState = 0;
            }

            this.moveValid = true;
         }
      }
      catch(Exception ex) {
      }
   }

   public final void moveCursor(int mode) {
      try {
         // Modes 0 and 2 move the column down and up, and modes 1 and 3 move the row. Stepping
         // outside 1..columns or 1..rows wraps to the other end, so column 1 with mode 0 becomes
         // column 14. Any other mode does nothing.
         switch (mode) {
            case 0:
               if (cursor.col <= 1) {
                  cursor.col = columns;
                  break;
               }
               cursor.col -= 1;
               break;
            case 1:
               if (cursor.row <= 1) {
                  cursor.row = rows;
                  break;
               }
               cursor.row -= 1;
               break;
            case 2:
               if (cursor.col >= columns) {
                  cursor.col = 1;
                  break;
               }
               cursor.col += 1;
               break;
            case 3:
               if (cursor.row >= rows) {
                  cursor.row = 1;
                  break;
               }
               cursor.row += 1;
               break;
         }
      }
      catch(Exception ex) {
      }

      return;
   }


   // Returns false and stores a hint pair when a connectable pair exists, true otherwise.
   public final boolean isDeadlocked() {
      Point start = new Point();
      Point end = new Point();
      try {
         // Tries each ordered pair of tiles of the same kind, up to 140 × 140 = 19600 findPath
         // calls on a full 14 by 10 board, and stops at the first pair that findPath joins. Each
         // of those calls rewrites currentPath.
         for(short col = 1; col <= columns; ++col) {
            for(short row = 1; row <= rows; ++row) {
               for(short i = 1; i <= columns; ++i) {
                  for(short j = 1; j <= rows; ++j) {
                     if(this.cells[col][row] != 0 && this.cells[i][j] != 0 && this.cells[col][row] == this.cells[i][j]) {
                        start.col = col;
                        start.row = row;
                        end.col = i;
                        end.row = j;

                        if(this.findPath(start, end) != null && (col != i || row != j)) {
                           this.hintCells[0].col = col;
                           this.hintCells[0].row = row;
                           this.hintCells[1].col = i;
                           this.hintCells[1].row = j;
                           this.hintCount = 2;
                           return false;
                        }
                     }
                  }
               }
            }
         }
      }
      catch(Exception ex) {
         // An exception during the scan is reported as a deadlock.
         return true;
      }

      return true;
   }
}
