/*
 * Holds one prediction as four boxed Double values: predicted value, error, FDR and q-value. Each
 * stays null until its setter is called, and the accessors store and return values unchanged, with
 * no checks or derived results.
 */
package dalsato;

public class SvrPredict {
    
    protected Double m_Predicted;
    protected Double m_Error;
    protected Double m_Fdr;
    protected Double m_Qvalue;
    
    public void setPredicted(Double predicted) {
        m_Predicted = predicted;
    }
    
    public Double getPredicted() {
        return m_Predicted;
    }
    
    public void setError(Double error) {
        m_Error = error;
    }
    
    public Double getError() {
        return m_Error;
    }
    
    public void setFdr(Double fdr) {
        m_Fdr = fdr;
    }
    
    public Double getFdr() {
        return m_Fdr;
    }
    
    public void setQvalue(Double qvalue) {
        m_Qvalue = qvalue;
    }
    
    public Double getQvalue() {
        return m_Qvalue;
    }
}
