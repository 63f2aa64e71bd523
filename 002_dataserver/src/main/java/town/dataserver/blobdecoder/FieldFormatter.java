package town.dataserver.blobdecoder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import town.dataserver.blobdecoder.descriptor.FormatterDescriptor;
import town.dataserver.blobdecoder.descriptor.FormatterValues;

public class FieldFormatter
{
    public static String MODULE_NAME="FieldFormatter";

    // match types of the formatter values
    public static final int MATCH_EQUAL   = 0;
    public static final int MATCH_RANGE   = 1;
    public static final int MATCH_ANY     = 2;
    public static final int MATCH_LESS    = 3;
    public static final int MATCH_GREATER = 4;
    public static final int MATCH_DEFAULT = 5;

    /** find symbolic name
     @param elementFormat - element format
     @param value - value to decode
     @param formatterTree - formatters to use
     @return - matching formatter values or empty formatter values in case no match is found
     **/
    public static FormatterValues findFormatterValue(int elementFormat ,String value, HashMap formatterTree )
    {

        if(formatterTree==null || elementFormat==0 )
        {
            return  new FormatterValues();
        } // if end

        FormatterValues formatterValue;
        String elementValue=value;

        FormatterDescriptor descriptor =(FormatterDescriptor)  formatterTree.get(elementFormat);
        if(descriptor == null)
        {
            return  new FormatterValues();
        }// if end

        // hex values with trailing 'h' are converted to decimal
        try{
            // Converts a value like "1Fh" to "31" before it is compared; if parsing fails, the raw
            // text is kept.
            if (value.toLowerCase().endsWith("h")){
               elementValue=Long.toString(Long.parseLong(value.substring(0, value.toLowerCase().indexOf("h")), 16));
            } // if end
        }catch(NumberFormatException nfe){
            elementValue=value;
        }// catch end

        LinkedList formatterValuesList=descriptor.getValuesList();

        if(formatterValuesList !=null)
        {
            for(int i=0; i<formatterValuesList.size();i++)
            {
                formatterValue=(FormatterValues)formatterValuesList.get(i);
                switch(formatterValue.getType())
                {
                    case  MATCH_EQUAL:
                        // Equality is a string comparison; ordered matches compare numerically when both values are numbers.
                        if(elementValue.trim().compareTo(formatterValue.getValue().trim())==0)
                            return formatterValue;
                        break;

                    case  MATCH_RANGE:
                        // The range excludes both bounds.
                        if(compareValues(elementValue.trim(), formatterValue.getValue().trim())>0 && compareValues(elementValue.trim(), formatterValue.getValue2().trim())<0 )
                            return formatterValue;
                        break;

                    case  MATCH_ANY:
                        return formatterValue;

                    case  MATCH_LESS:
                        if(compareValues(elementValue.trim(), formatterValue.getValue().trim())<0)
                            return formatterValue;
                        break;

                    case  MATCH_GREATER:
                        if(compareValues(elementValue.trim(), formatterValue.getValue().trim())>0)
                            return formatterValue;
                        break;

                    case  MATCH_DEFAULT:
                        return formatterValue;


                }// switch end
            }// for end
        }// if end

        return  new FormatterValues();
    }// findFormatterValue end

    // compares numerically when both values are numbers, otherwise as strings
    private static int compareValues(String a, String b)
    {
        try{
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        }catch(NumberFormatException nfe){
            return a.compareTo(b);
        }// catch end
    }// compareValues end

    /** find symbolic value by symbolic name
     @param formatterName - name to search
     @param value - value to decode
     @param formatterTree - formatter tree to search
     @return - symbolic value
     **/
    public static FormatterValues findFormatterValueByName(String  formatterName,String value, HashMap formatterTree)
    {

        if(formatterTree==null || formatterName==null)
        {
            return  new FormatterValues();
        } // if end

        FormatterDescriptor descriptor=null;
        // If several descriptors share the name, the last one found is used.
        for(Iterator e = formatterTree.values().iterator(); e.hasNext(); )
        {
            FormatterDescriptor candidate=(FormatterDescriptor) e.next() ;
            String name=candidate.getHeader().getFormattingDataName();

            if(name.compareTo(formatterName)==0)
            {
                descriptor=candidate;
            }
        } // for end
        if(descriptor == null)
        {
            return  new FormatterValues();
        }
        return  FieldFormatter.findFormatterValue(descriptor.getHeader().getEntryTag(),value,formatterTree);
    } // findFormatterValueByName end

    // apply formatter
    // decodes value by any user defined class

    public static String applyFormatter(EventElement eventElement, HashMap lookupTree,int localFormat,
                                        int type, String value, byte[] binaryData,int[]offsetBinaryData,
                                        HashMap formatterTree, boolean toExport[],
                                        int[] aclValues)
    {
        String newValue=value;
        // Resets the second slot so a plugin decoder can report bytes consumed; a caller sees 0
        // when none runs.
        offsetBinaryData[1]=0;

        if(formatterTree==null || localFormat==0 )
        {
            return newValue;
        } // if end

        FormatterDescriptor descriptor =(FormatterDescriptor)  formatterTree.get(localFormat);
        if(descriptor == null)
        {
            return newValue;
        }// if end

        // value types with decimals
        if(type==11 || type==12 || type==13 )
        {
            int comaIndex = newValue.lastIndexOf(".");

            if(descriptor.getWidth()>0)
            {

                // Cuts decimals to the descriptor width; with width 2, "3.14159" becomes "3.14".
                if(comaIndex > 0 &&  newValue.length()-comaIndex >descriptor.getWidth())
                {
                    newValue=newValue.substring(0,comaIndex+1+descriptor.getWidth());
                }

                // Pads with zeros until the number of digits after the dot reaches the width;
                // a value without a dot is left as it is.
                while(comaIndex >= 0 && newValue.length()-comaIndex-1 <descriptor.getWidth() )
                {
                    newValue=newValue+"0";
                }
            } // if(descriptor.getWidth()>0) end
            else
            {
                if(comaIndex > 0 )
                {
                    // Width zero drops the fraction, so "3.7" becomes "3" without rounding.
                    newValue=newValue.substring(0,comaIndex);
                }
            }// else end

        }// if end

        // check for name
        if(descriptor.getName().length()>0)
        {
            String prefix=descriptor.getName();
            newValue=prefix+newValue;
        }// if end

        // check for pattern

        if(descriptor.getPattern().length()>0)
        {
            String symbolicData=newValue.trim();
            String suffix=descriptor.getPattern();

            newValue=symbolicData+suffix;
        }// if end


        // check for length
        if(descriptor.isFlagSet())
        {
            int length=descriptor.getCount();
            int printableDataLength = newValue.length();
            if(printableDataLength>length)
            {
                newValue=newValue.substring(0,length);
            }
        }

        // check for extras
        if(descriptor.getExtra().length()>0)
        {
            Object obj =null;
            try
            {
                // get class name
                Class  cls=Class.forName(descriptor.getExtra());
                
                if(cls!=null)
                {
                // create instance of data decoder
                     obj =  cls.getDeclaredConstructor().newInstance();

                // create method signature
                Class[] methodSignature  = new Class[7];

                methodSignature[0]=EventElement.class;
                methodSignature[1]=HashMap.class;
                methodSignature[2]=String.class;
                methodSignature[3]=byte[].class;
                methodSignature[4]=int[].class;
                methodSignature[5]=boolean[].class;
                methodSignature[6]=int[].class;

                Method m;
                m= obj.getClass().getMethod("decodeData",methodSignature);

                // create data array
                    Object[] arguments = new Object[7];

                // save objects in array
                    arguments[0]=eventElement;
                    arguments[1]=lookupTree;
                    arguments[2]=newValue;
                    arguments[3]=binaryData;
                    arguments[4]=offsetBinaryData;
                    arguments[5]=toExport;
                    arguments[6]=aclValues;

                // invoke the method

                    newValue=(String) m.invoke(obj,arguments);
                }// end if



            } // try end
            catch(Exception e)
            {
                // Any reflection or decoder failure leaves the value as formatted so far.
                newValue=newValue;
            }
        }// if end

        return newValue;

    }
}// class end
