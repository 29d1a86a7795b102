/*
 * Reads the first sheet of an .xls workbook from a stream into a list of rows of cell text. The
 * inherited read method then interprets those rows, so this class only changes how the rows are
 * obtained.
 */
package happy.hacking;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Reads the rows of an .xls file's first sheet, each cell as its text. */
public class XlsImporter extends Importer {
    /**
     * The context is accepted but not stored.
     */
    public XlsImporter(Context context) {
    }

    @Override
    public ImportData parse(InputStream stream) throws Exception {
        Workbook workbook = Workbook.getWorkbook(stream);
        Sheet sheet = workbook.getSheet(0);
        List<List<String>> rows = new ArrayList<>();
        // Every row is read to the sheet's column count, so all rows have the same number of
        // cells, including rows shorter than the widest one.
        for (int r = 0; r < sheet.getRows(); r++) {
            List<String> row = new ArrayList<>();
            for (int c = 0; c < sheet.getColumns(); c++) row.add(sheet.getCell(c, r).getContents());
            rows.add(row);
        }
        // Closed before read runs, since read works only on the copied strings.
        workbook.close();
        return read(rows);
    }
}
