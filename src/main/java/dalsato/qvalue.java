/*
 * Writes a copy of a CSV results file with a q-value for each target peptide row, using target and
 * decoy prediction errors set through the setters. CalculateQ first gives each target an FDR:
 * decoys over targets whose absolute error is within its own. It then takes the smallest FDR among
 * targets with an equal or larger error as the q-value. Finally it copies the data rows after the
 * header, adding accession, predicted value, error and q-value, and returns the new file's path.
 */
package dalsato;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;

public class qvalue {
    
    /**
     * Input CSV path; the output name is built from it, so it needs at least four characters.
     */
    protected String m_Csv10Percent = "";
    protected ArrayList<SvrPredict> m_TargetSvrPred;
    protected ArrayList<SvrPredict> m_DecoySvrPred;
    protected Double m_QThresh;
    
    public void setCsv10Percent(String filename) {
        m_Csv10Percent = filename;
    }
    
    public void setTargetSvrPred(ArrayList<SvrPredict> targetSvrList) {
        m_TargetSvrPred = targetSvrList;
    }
    
    public void setDecoySvrPred(ArrayList<SvrPredict> decoySvrList) {
        m_DecoySvrPred = decoySvrList;
    }
    
    public void setQThresh(Double qThresh) {
        m_QThresh = qThresh;
    }
    
    /**
     * Every setter must be called first; the i-th data row after the header is paired with the
     * i-th target.
     */
    public String CalculateQ() throws IOException{
        // Drops the last four characters, e.g. "a_10percent.csv" becomes "a_10percent_dalsato.csv".
        String hit_file = m_Csv10Percent.substring(0, m_Csv10Percent.length()-4) + "_dalsato.csv";
        // Both files are closed, and what was written is kept, however the method ends.
        try (BufferedWriter output = new BufferedWriter(new FileWriter(hit_file));
                //read _10percent.csv for output
                RandomAccessFile csvfile = new RandomAccessFile(m_Csv10Percent, "r")) {
        
        //build protein table
        Hashtable<String, String> prot_hash = new Hashtable<String, String>();
        
        int i;
        // Example: decoy errors 0.5 and 2, target errors 0.3, 1 and 3. For the target with error
        // 1, one decoy and two targets fall within 1, so its FDR is 0.5.
        for (i=0; i<m_TargetSvrPred.size(); i++) {
            SvrPredict tmp = m_TargetSvrPred.get(i);
            Double thresh = m_TargetSvrPred.get(i).getError();
            //count the decoy peptides whose absolute error is within the threshold
            int numDecoy = 0;
            for (int j=0; j<m_DecoySvrPred.size(); j++) {
                if (Math.abs(m_DecoySvrPred.get(j).getError())<=Math.abs(thresh)) {
                    numDecoy++;
                }
            }

            //count the target peptides whose absolute error is within the threshold
            int numTarget = 0;
            for (int k=0; k<m_TargetSvrPred.size(); k++) {
                Double tError = m_TargetSvrPred.get(k).getError();
                if (Math.abs(tError) <= Math.abs(thresh)) {
                    numTarget++;
                }
                // This is set on every pass, but only the value from the last pass, after all
                // targets are counted, is kept.
                Double fdr = 1.0*numDecoy / numTarget;
                tmp.setFdr(fdr); 
            }
        }
        
        // calculate the q-value for each target peptide
        for (i=0; i<m_TargetSvrPred.size(); i++) {
            SvrPredict tmp = m_TargetSvrPred.get(i);
            Double thresh = tmp.getError();
            
            // min fdr will be q-value
            Double minFdr = tmp.getFdr();
            
            // Example: FDRs of 0.5 at error 1 and 0.33 at error 3 give the error-1 target a
            // q-value of 0.33, so q-values never rise as the error falls.
            for (int k=0; k<m_TargetSvrPred.size(); k++) {
                SvrPredict dtmp = m_TargetSvrPred.get(k);
                Double tError = dtmp.getError();
                Double currFdr = dtmp.getFdr();
                if (Math.abs(tError) >= Math.abs(thresh) && currFdr < minFdr) {
                    minFdr = currFdr;
                }
            }
            tmp.setQvalue(minFdr);
        }
        
        String oneline = "";
        
	//Skip to the beginning of interesting results
	while (csvfile.getFilePointer() < csvfile.length()) {
		oneline = csvfile.readLine().trim();
		if (oneline.startsWith("prot_hit_num")) break;
	}
	// If no line starts with "prot_hit_num", this writes the last line read, or an empty string
	// for an empty file.
	output.write("prot_acc, " + oneline);
        output.write(",Predicted,Error,q");
        output.newLine();
        
        //init csv fields' variables
        String prot_hit_num = "";
        String prot_acc = "";
        String prot_score = "";
        String prot_mass = "";
        String prot_matches = "";
        String pep_query = "";
        String pep_rank = "";
        String pep_isbold = "";
        String pep_exp_mz = "";
        String pep_exp_mr = "";
        String pep_exp_z = "";
        String pep_calc_mr = "";
        String pep_delta = "";
        String pep_miss = "";
        String pep_score = "";
        String pep_homol = "";
        String pep_ident = "";
        
        int count = 0;
        DecimalFormat threeDec = new DecimalFormat("0.000");
        for (i=0; i<m_TargetSvrPred.size(); i++) {
            SvrPredict tmp = m_TargetSvrPred.get(i);
            // Rows stop at end of file or at the first blank line, even if targets remain.
            if (csvfile.getFilePointer() >= csvfile.length()) break;
            oneline = csvfile.readLine().trim();
            if (oneline.length() == 0) break;
            
            Scanner lineScanner = new Scanner(oneline);
            lineScanner.useDelimiter(",");
            // A row with fewer than seventeen comma-separated fields makes next() throw and ends
            // the method.
            prot_hit_num = lineScanner.next();
            prot_acc = lineScanner.next();
            // Only the first accession seen for a hit number is stored, and every row of that hit
            // is written with it.
            if (prot_hash.get(prot_hit_num) == null)
                    prot_hash.put(prot_hit_num, prot_acc);
            
            prot_score = lineScanner.next();
            prot_mass = lineScanner.next();
            prot_matches = lineScanner.next();
            pep_query = lineScanner.next();
            pep_rank = lineScanner.next();
            pep_isbold = lineScanner.next();
            pep_exp_mz = lineScanner.next();
            pep_exp_mr = lineScanner.next();
            pep_exp_z = lineScanner.next();
            pep_calc_mr = lineScanner.next();
            pep_delta = lineScanner.next();
            pep_miss = lineScanner.next();
            pep_score = lineScanner.next();  
            pep_homol = lineScanner.next();
            pep_ident = lineScanner.next();  
            Double double_pep_score = Double.parseDouble(pep_score);
            Double double_pep_ident = Double.parseDouble(pep_ident);
            // A row is written if its score is above the identity score or its q-value is at most
            // the threshold. It is dropped only when both fail.
            if (double_pep_score <= double_pep_ident && tmp.getQvalue()>m_QThresh) continue;
            count++;
            output.write(prot_hash.get(prot_hit_num)+",");
            output.write(oneline+",");
            output.write(threeDec.format(tmp.getPredicted())+",");
            output.write(threeDec.format(tmp.getError())+","+threeDec.format(tmp.getQvalue()));
            output.newLine();   
        }
        // The count covers only the rows written above.
        output.write("The true positives at q-value of " + m_QThresh + ": " + count);
        output.newLine();
        }
        return hit_file;
    }
}
