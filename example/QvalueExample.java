import dalsato.SvrPredict;
import dalsato.qvalue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

// Usage: java -cp target/classes example/QvalueExample.java <10percent.csv> <predictions.csv> <q threshold>
// predictions.csv has one line a prediction: T,<predicted>,<error> for a target, D,... for a decoy.
public class QvalueExample {
    
    public static void main(String[] args) throws Exception {
        ArrayList<SvrPredict> targetSvrList = new ArrayList<SvrPredict>();
        ArrayList<SvrPredict> decoySvrList = new ArrayList<SvrPredict>();
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] fields = line.split(",");
            SvrPredict pred = new SvrPredict();
            pred.setPredicted(Double.parseDouble(fields[1]));
            pred.setError(Double.parseDouble(fields[2]));
            if (fields[0].equals("T")) targetSvrList.add(pred);
            else decoySvrList.add(pred);
        }
        qvalue q = new qvalue();
        q.setCsv10Percent(args[0]);
        q.setTargetSvrPred(targetSvrList);
        q.setDecoySvrPred(decoySvrList);
        q.setQThresh(Double.parseDouble(args[2]));
        System.out.println(q.CalculateQ());
    }
}
