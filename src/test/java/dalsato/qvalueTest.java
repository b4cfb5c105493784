/*
 * Tests qvalue.CalculateQ end to end. Each test writes a result CSV to a temporary folder, sets
 * target and decoy predictions and a q-value threshold, then reads back the file whose path
 * CalculateQ returns. Expected output pairs the n-th result row with the n-th target prediction.
 */
package dalsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class qvalueTest {
    
    /**
     * Both the input file and the output header use these seventeen column names, and row fills
     * them in the same order.
     */
    private static final String HEADER = "prot_hit_num,prot_acc,prot_score,prot_mass,prot_matches,pep_query,pep_rank,"
            + "pep_isbold,pep_exp_mz,pep_exp_mr,pep_exp_z,pep_calc_mr,pep_delta,pep_miss,pep_score,pep_homol,pep_ident";
    
    @Rule
    public TemporaryFolder m_Folder = new TemporaryFolder();
    
    /**
     * Only the hit number, accession and pep_score vary, with pep_ident fixed at 40, so scores 45
     * and 50 lie above it while 25 and 30 lie below.
     */
    private static String row(String hit, String acc, String score) {
        return hit + "," + acc + ",100,5000,2,1,1,1,500.1,998.2,2,998.1,0.1,0," + score + ",20,40";
    }
    
    // Each prediction's predicted value is 10 more than its error.
    private static ArrayList<SvrPredict> preds(double... errors) {
        ArrayList<SvrPredict> list = new ArrayList<SvrPredict>();
        for (double error : errors) {
            SvrPredict pred = new SvrPredict();
            pred.setPredicted(10 + error);
            pred.setError(error);
            list.add(pred);
        }
        return list;
    }
    
    private String run(String name, String results, ArrayList<SvrPredict> targets, ArrayList<SvrPredict> decoys,
            double qThresh) throws IOException {
        // TemporaryFolder.newFile refuses an existing name, so every run call within one test must
        // use a different file name.
        File csv = m_Folder.newFile(name);
        // The input begins with two preamble lines and a blank line before the column header.
        Files.write(csv.toPath(), ("Header\nSearch title,test\n\n" + HEADER + "\n" + results).getBytes());
        qvalue q = new qvalue();
        q.setCsv10Percent(csv.getPath());
        q.setTargetSvrPred(targets);
        q.setDecoySvrPred(decoys);
        q.setQThresh(qThresh);
        return q.CalculateQ();
    }
    
    @Test
    public void testCalculateQWritesFilteredRows() throws IOException {
        // The middle row has an empty accession, and its expected line takes ALBU_HUMAN from the
        // row above. The third row, with FDR 0.667 above the 0.5 threshold, is left out.
        String results = row("1", "ALBU_HUMAN", "30") + "\n" + row("1", "", "45") + "\n" + row("2", "TRFE_HUMAN", "25");
        // FDRs 1.0, 0.5 and 0.667; the first target's q-value, 0.5, is the second's FDR.
        String out = run("a_10percent.csv", results, preds(1, 2, 3), preds(0.5, 2.5), 0.5);
        assertEquals(new File(m_Folder.getRoot(), "a_10percent_dalsato.csv").getPath(), out);
        // Each kept row gains a leading accession and trailing predicted value, error and q-value,
        // printed to three decimals. A count line closes the file.
        assertEquals(Arrays.asList("prot_acc, " + HEADER + ",Predicted,Error,q",
                "ALBU_HUMAN," + row("1", "ALBU_HUMAN", "30") + ",11.000,1.000,0.500",
                "ALBU_HUMAN," + row("1", "", "45") + ",12.000,2.000,0.500",
                "The true positives at q-value of 0.5: 2"), Files.readAllLines(Paths.get(out)));
        // A non-numeric score fails the call, but the header and the rows before it are kept.
        try {
            run("e_10percent.csv", row("1", "A", "50") + "\n" + row("2", "B", "x"), preds(1, 2), preds(), 0.1);
            fail();
        } catch (NumberFormatException e) {
            assertEquals(2, Files.readAllLines(m_Folder.getRoot().toPath().resolve("e_10percent_dalsato.csv")).size());
        }
    }
    
    @Test
    public void testRowAboveIdentityKeptAndTiedDecoyCounted() throws IOException {
        // The decoy's |error| equals the first target's, giving it FDR 1.0 and q-value 0.5, above 0.1.
        String out = run("b.csv", row("1", "A", "50") + "\n" + row("2", "B", "30"), preds(1, 2), preds(-1), 0.1);
        List<String> lines = Files.readAllLines(Paths.get(out));
        // Row A's score of 50 is above pep_ident, so it is kept despite a q-value of 0.5 against a
        // 0.1 threshold. Row B, with a score of 30, is dropped.
        assertEquals("A," + row("1", "A", "50") + ",11.000,1.000,0.500", lines.get(1));
        assertEquals("The true positives at q-value of 0.1: 1", lines.get(2));
    }
    
    @Test
    public void testReadingStopsAtBlankLineAndEndOfFile() throws IOException {
        // The blank line ends the results, so row B is not counted.
        String out = run("c.csv", row("1", "A", "50") + "\n\n" + row("2", "B", "50"), preds(1, 2), preds(), 0.1);
        assertEquals("The true positives at q-value of 0.1: 1", Files.readAllLines(Paths.get(out)).get(2));
        // There are three targets but only one row, and reading stops at end of file.
        out = run("d.csv", row("1", "A", "50"), preds(1, 2, 3), preds(), 0.1);
        assertEquals("The true positives at q-value of 0.1: 1", Files.readAllLines(Paths.get(out)).get(2));
    }
}
