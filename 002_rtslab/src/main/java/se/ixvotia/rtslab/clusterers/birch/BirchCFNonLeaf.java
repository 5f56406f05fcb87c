/*
 * Non-leaf node type that adds no behaviour to BirchCF; the constructors only pass on to it.
 */
package se.ixvotia.rtslab.clusterers.birch;

import java.io.Serializable;

import weka.core.Instance;

public class BirchCFNonLeaf extends BirchCF implements CFNonLeaf,Serializable{

    /**
     * Leaves the factory null, so getCFData fails until setFactory.
     */
    BirchCFNonLeaf(){}

    BirchCFNonLeaf(BirchCFFactory cff, Instance data) throws Exception{
        super(cff,data);
    }

    BirchCFNonLeaf(BirchCFFactory cff,CF leaf) throws Exception{
        super(cff, leaf);
    }


    BirchCFNonLeaf(BirchCFFactory cff) throws Exception{
        super(cff);
    }
      
    
}
