/*
 * Decodes one 6-byte calculator operation at a caller-given offset and exposes its operator,
 * operand and link operator. The getters return zero values until parse has run. parse returns the
 * offset just past the operation, so a caller can chain calls across consecutive operations;
 * getFields turns both operator bytes into text through Operator.toSymbol.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

/**
 * A calculator operation is defined as:
 *  byte 1 - Calculation Element Operator, one of
 *                          =       10
 *                          +       11
 *                          -       12
 *                          *       13
 *                          /       14
 *                          AVERAGE 20
 *                          FALSE = 0
 *                          TRUE = 1
 *                          AND = 2
 *                          OR = 3
 *                          NOT = 5
 *  bytes 2-5 - Calculation Element Operand value
 *  byte 6 - Link operator
 *
 */
public class CalculatorOperation {
    public int parse(byte[] externalCalculatorOperationContent, int calculatorOperationPointer){
	    operator = externalCalculatorOperationContent[calculatorOperationPointer];
        calculatorOperationPointer += DescriptorConstants.FLAG_1;
        operand = DataFormat.getValueAsDouble(externalCalculatorOperationContent, calculatorOperationPointer);
        // The operand takes 4 bytes in the record, so the pointer moves by 4 rather than
        // DOUBLE_SIZE; starting at 10, the operator is at 10, the operand at 11 to 14, the link at
        // 15, and parse returns 16.
        calculatorOperationPointer += 4;
        linkOperator = externalCalculatorOperationContent[calculatorOperationPointer];
        calculatorOperationPointer += DescriptorConstants.FLAG_1;
        return calculatorOperationPointer;
    }
    private byte operator;
    public byte getOperator() {
        return operator;
    }
    private double operand;
    public double getOperand() {
        return operand;
    }
    private byte linkOperator;
    public byte getLinkOperator() {
        return linkOperator;
    }

    public String[] getFields() {
        // toSymbol returns null for an unknown code, which then shows as the text "null" in the
        // line.
        String symbol = Operator.toSymbol(operator);
        String linkSymbol = Operator.toSymbol(linkOperator);
        return new String[]{
                "field operator : " + symbol,
                "field operand  : " + operand,
                "link operator  : " + linkSymbol
        };
    }
}
