/*
 * Sorts rows that may not fit in memory. The first phase cuts the input into sorted runs of at
 * most recordsBuffer rows and deals them round-robin over the given number of swap files,
 * recording each run's length. Each merge pass then repeatedly takes the next run from every file,
 * merges them into one run of a fresh set of output files, and deletes the old files. The loop
 * ends when a single run remains, which is always in file 0, and that file is returned as
 * SwapData.
 */
package velvinex.utils.sorting;

import com.syroZo.DataIF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import velvinex.database.StoreFieldIF;
import velvinex.utils.swap.SwapData;
import velvinex.utils.swap.SwapFile;
import velvinex.utils.swap.SwapManager;

/**
 * External balanced merge sort: runs of recordsBuffer rows are sorted in memory and spread
 * over a number of swap files; a pass merges one run of each file into a run of the output
 * files, until one run is left.
 */
public class BalancedMergeSort {

	public static DataIF execute(DataIF data, StoreFieldIF[] fields, int recordsBuffer, int files,
			Comparator comparator) throws Exception {
		SwapFile[] inputs = newFiles(fields, files);
		Vector[] runs = newRunLists(files);
		int runCount = 0;
		ArrayList buffer = new ArrayList();
		data.beforeFirst();
		boolean more = data.hasNext();
		// For example, 25000 rows with a buffer of 10000 and 4 files give runs of 10000, 10000 and
		// 5000 in files 0, 1 and 2. A row is added before each check, so no run is empty.
		while (more) {
			buffer.add(data.next());
			more = data.hasNext();
			if (buffer.size() == recordsBuffer || !more) {
				Collections.sort(buffer, comparator);
				for (int i = 0; i < buffer.size(); i++) {
					inputs[runCount % files].addRecord(((ArrayList) buffer.get(i)).toArray());
				}
				runs[runCount % files].add(new Integer(buffer.size()));
				buffer.clear();
				runCount++;
			}
		}
		// With no input rows the count stays 0, no pass runs, and the empty file 0 is returned.
		while (runCount > 1) {
			SwapFile[] outputs = newFiles(fields, files);
			Vector[] outputRuns = newRunLists(files);
			int[] nextRun = new int[files];
			for (int i = 0; i < files; i++) {
				// Flushes each input so the rows written in the last phase or pass can be read
				// back.
				inputs[i].flush();
			}
			runCount = 0;
			// Runs are dealt from file 0 onward, so file 0 always holds at most one run fewer than
			// any other file. When file 0 runs out, every run of the pass has been merged.
			while (nextRun[0] < runs[0].size()) {
				int[] left = new int[files];
				ArrayList[] heads = new ArrayList[files];
				for (int i = 0; i < files; i++) {
					if (nextRun[i] < runs[i].size()) {
						// Left counts the rows of the run still to read after the head that is
						// read next.
						left[i] = ((Integer) runs[i].get(nextRun[i]++)).intValue() - 1;
						heads[i] = SwapData.toRow(inputs[i].nextRecord());
					}
				}
				SwapFile output = outputs[runCount % files];
				int count = 0;
				// Each step writes the smallest head and refills it from the same file until that
				// run is used up. For example, 6 runs over 4 files merge into 2 runs and then into
				// 1.
				for (int best = first(heads, comparator); best >= 0; best = first(heads, comparator)) {
					output.addRecord(heads[best].toArray());
					count++;
					heads[best] = left[best]-- > 0 ? SwapData.toRow(inputs[best].nextRecord()) : null;
				}
				outputRuns[runCount % files].add(new Integer(count));
				runCount++;
			}
			// The inputs are deleted only after every run has been merged out of them.
			delete(inputs, 0);
			inputs = outputs;
			runs = outputRuns;
		}
		inputs[0].flush();
		// Deletes all output files except file 0, which holds the result.
		delete(inputs, 1);
		return new SwapData(inputs[0], fields);
	}

	// the head that sorts first, the lower file on a tie; -1 when all runs are done
	private static int first(ArrayList[] heads, Comparator comparator) {
		// The test is strictly less than, so a later file never displaces an equal head from a
		// lower file.
		int best = -1;
		for (int i = 0; i < heads.length; i++) {
			if (heads[i] != null && (best < 0 || comparator.compare(heads[i], heads[best]) < 0)) {
				best = i;
			}
		}
		return best;
	}

	private static SwapFile[] newFiles(StoreFieldIF[] fields, int count) throws Exception {
		SwapFile[] files = new SwapFile[count];
		for (int i = 0; i < count; i++) {
			files[i] = new SwapFile(SwapManager.newSwapFileName(), fields, false);
		}
		return files;
	}

	private static Vector[] newRunLists(int count) {
		Vector[] runs = new Vector[count];
		for (int i = 0; i < count; i++) {
			runs[i] = new Vector();
		}
		return runs;
	}

	private static void delete(SwapFile[] files, int from) throws Exception {
		for (int i = from; i < files.length; i++) {
			files[i].delete();
		}
	}
}
