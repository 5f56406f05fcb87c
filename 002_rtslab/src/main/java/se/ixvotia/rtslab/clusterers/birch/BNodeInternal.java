package se.ixvotia.rtslab.clusterers.birch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import weka.core.Instance;

/** Internal (non-leaf) node of the BIRCH CF tree. Holds child nodes
 * together with the CF entries that summarize each child.
 */
public class BNodeInternal extends BNode implements BConstants{

  public static String VERSION = "v040423";
    
  /** entries in node (subclusters) */
  private BNode[] m_children;
  private int m_numchildren;
  
  /** framework which the node is part of */
  private BirchFramework bf;      
  
  /** total number of CFs under node - not reflexive of
    * entries in this node */
  protected int m_totalnumCFs;

  protected BNodeInternal(BirchFramework bf) {
      this.bf = bf;
      m_children = null;
      m_numchildren = 0;  
      m_totalnumCFs = 0;
      getData().m_totalNumNodes++;
      m_nodeNum = getData().m_totalNumNodes;
  }
  
  // Don't use this constructor when creating a new node
  // because otherwise the numbering scheme won't be
  // correct.
  public BNodeInternal(BirchFramework bf, boolean utilizeNumberScheme) {
      this.bf = bf;
      m_children = null;
      m_numchildren = 0;
      m_totalnumCFs = 0;
      if(utilizeNumberScheme) {
          getData().m_totalNumNodes++;
          m_nodeNum = getData().m_totalNumNodes;
      }
  }
  
  /** Constructor used when splitting a node
    * 
    * @param c cf of first child node
    * @param n first child node
    */
   protected BNodeInternal(BirchFramework bf,BNode n,CF c) throws Exception {

     this(bf);
     addChildNode(n,c);
   }

  /** is the node an internal(false) or leaf(true) type?
    * - internal always return false */
  public boolean isLeaf() {
      return false;
  }

  /** update: inserts a new cluster feature into the tree
    * 
    * @param toInsert new cf to be added into the tree
    */
   protected BNode[] update(CF toInsert) throws Exception {

     // find closest CF that you are gonna insert into
     int index = findClosestCF(toInsert);

     // recursively update information one level down
     BNode[] update = m_children[index].update(toInsert);

     // no node has split, everything is fine
     if (update.length == 1) {

       // merge the inserted cf
       getStatistics().m_numMergeCalls++;
       m_CFs[index].merge(toInsert);
     } else {

       // could not update because too big, must split
       if (m_numchildren >= getSettings().m_branchingFactor) {
         return splitInternalNode(index, update);
       }

       // hasn't split one of its children
       // set m_children[index] as the first one of the splits
       // and add second of the splits as additional child
       m_children[index] = update[0];
       m_CFs[index] = update[0].computeCF();
       addChildNode(update[1],update[1].computeCF());
     }
     BNode[] toReturn = new BNode[1];
     toReturn[0] = this;
     return toReturn;
   }

  /** Update method for adding a new instance into the node
    * 
    * @param toInsert instance that is to be added into the tree
    */
   protected BNode[] update(Instance toInsert) throws Exception {

     // find closest CF
     int index = findClosestCF(toInsert);

     // recursively update information one level down
     BNode[] update = m_children[index].update(toInsert);

     // no node has split, everything is fine
     if (update.length == 1) {

       // add instance
       getStatistics().m_numAddCalls++;
       m_CFs[index].addInstance(toInsert);
     } else {

       // could not update because too big, must split
       if (m_numchildren >= getSettings().m_branchingFactor) {
         return splitInternalNode(index, update);
       }

       // hasn't split one of its children
       // set m_children[index] as the first one of the splits
       // and add second of the splits as additional child
       m_children[index] = update[0];
       m_CFs[index] = update[0].computeCF();
       addChildNode(update[1], update[1].computeCF());
     }
     BNode[] toReturn = new BNode[1];
     toReturn[0] = this;
     return toReturn;
   }

  /** splits the child nodes of a node into two - one that depends
    * on that node, and one that is returned
    * 
    * @param childs child nodes which are to be split
    * @param childCFs cfs of child nodes which are to be split
    * @param dist1Index use one of the cfs as a reflexive point
    * @param dist2Index use one of the cfs as a reflexive point
    * @return the original internal node with half of its children
    *         disassociated from itself and a new node with the other
    *         half added as children
    */
   private BNode[] distributeChilds(BNode[] childs,CF[] childCFs,int dist1Index,int dist2Index) throws Exception {


     CF dist1Node = childCFs[dist1Index];
     CF dist2Node = childCFs[dist2Index];

     // node && its CF that is connected to the second CF child
     BNodeInternal node2 = new BNodeInternal(getBirchFramework(),childs[dist2Index],dist2Node);

     // make copy of this node's address
     BNodeInternal originalNode = this;

     // disconnect all children from original
     // reconnect half to it
     originalNode.clear();

     originalNode.addChildNode(childs[dist1Index],dist1Node);

     for (int i = 0; i < childCFs.length; i++) {

       // don't compare distance to first two children which are basis
       if (i != dist1Index && i != dist2Index) {

         CF thisCF = childCFs[i];
         // compare distance
         getStatistics().m_numDistanceCFCalls++;
         if (dist1Node.distance(thisCF) < dist2Node.distance(thisCF)) {

           // add to original node
           originalNode.addChildNode(childs[i],thisCF);
         } else {

           // add to new one
           node2.addChildNode(childs[i],thisCF);
         }
       }
     }

     // return modified originalNode and new node2
     BNode[] toReturn = new BNode[2];
     toReturn[0] = originalNode;
     toReturn[1] = node2;
     return toReturn;
   }

  /** splits an internal node into two - runs farthest pair for split calculation
    * 
    * @param index index to insert into
    * @param toAdd the new node to add in (CF index in firstNod and second node
    *        in second node) as data
    */
   private BNode[] splitInternalNode(int index, BNode[] toAdd) throws Exception {
     
     getStatistics().m_numberSplits++;

     // make copies of old space
     BNode[] originalNodeChilds = new BNode[m_numchildren + 1];
     CF[] originalCFs = new CF[m_numCFs + 1];

     // copy over all previous data
     for (int i = 0; i < m_numchildren; i++) {

       originalNodeChilds[i] = m_children[i];
       originalCFs[i] = m_CFs[i];
     }

     // insert at new index
     originalNodeChilds[index] = toAdd[0];
     originalCFs[index] = toAdd[0].computeCF();

     // is the new one now
     originalNodeChilds[originalNodeChilds.length - 1] = toAdd[1];
     originalCFs[originalNodeChilds.length - 1] = toAdd[1].computeCF();

     int[] indices = findFarthest(originalCFs);

     // splits the children between this node and a new internal node
     return distributeChilds(originalNodeChilds,originalCFs,indices[0],indices[1]);
   }

  /** adds a child BNode to the current node with CF linking
    * 
    * @param toAdd a BNode to add into the node
    * @param toAddCF the CF to use for distance calculations
    */
   protected void addChildNode(BNode toAdd, CF toAddCF) throws Exception {

     if (m_numchildren == 0) {
       m_children = new BNode[getSettings().m_branchingFactor];
       m_CFs = new CF[getSettings().m_branchingFactor];
     }

     // have space
     if (m_numchildren < getSettings().m_branchingFactor) {

       // add new child and cf value
       m_children[m_numchildren] = toAdd;
       m_numchildren++;

       m_CFs[m_numCFs] = toAddCF;
       m_numCFs++;
     } else {
       throw new Exception("BNode.addChild: No space left in node.");
     }
   }

  /** Assigns cluster values to the nodes and the entries in the child node
    * 
    * @param cfnum numbering state passed down to the children
    */
   protected void assignNodeNums(int[] cfnum) throws Exception {

     // check to see if leaves are correctly assigned
     if ((m_children != null) && (m_numchildren < 2)) {
       throw new Exception("assignClusterNums: tree not built correctly!");
     }
     if (m_children != null) {
       for (int i = 0; i < m_numchildren; i++) {
         m_children[i].assignNodeNums(cfnum);
       }
     }
   }

  /** returns a BNodeLeaf type cluster that the instance
    * is a member of
    * 
    * @param inst instance to find a cluster for
    * @return a cluster that the instance is associated with
    */
   protected CFLeaf clusterInstance(Instance inst) throws Exception {

     // find closest cf leaf to this cf in question
     int index = findClosestCF(inst);
     return m_children[index].clusterInstance(inst);
   }

  /** deletes all children and their cfs from the internal node */
  protected void clear() {

    m_children = null;
    m_numchildren = 0;
    m_totalnumCFs = 0;
    super.clear();
  }

  /** dumpTree: dumps the information present in the tree to the buffer
    * 
    * @param index index in parent CF entry that this node is located at
    * @param cf cf for this node which is associated with the parent
    * @param height height of the node in question
    * @param buff buffer which string representation is stored/returned in
    */
   protected void dumpTree(int index, CF cf, int height, StringBuffer buff) {

     // go to appropriate level
     buff.append("\n");
     for (int i = 0; i < height; i++) {
       buff.append("|   ");
     }
     buff.append("node " + m_nodeNum + " CF index " + index + " " + cf);

     // dump all children
     for (int i = 0; i < m_numchildren; i++) {
       m_children[i].dumpTree(i, m_CFs[i], height + 1, buff);
     }
   }
   
   protected void dumpTreeMatLab(int index, CF cf, int height, StringBuffer buff) {
        buff.append(height+"\t"+m_nodeNum+"\t"+-1+"\t"+index+"\t"+-1+"\t"+-1+"\t"+-1+"\t"+cf+"\n");
        for (int i = 0; i < m_numchildren; i++) {
            m_children[i].dumpTreeMatLab(i, m_CFs[i], height + 1, buff);
        }
    }

  /** finds the closest pairs to an instance in this node's CF entries
    * 
    * @param inst data instance to compare distances to
    * @return the index of the closet distancing CF entry
    */
   protected int findClosestCF(Instance inst) {
         int index;              
         switch (getSettings().m_nonLeafClosestCFChoice) {
             case 1: index = findClosestCF1(inst);
             break;
             case 2: index = findClosestCF2(inst);
             break;   
             default: index = findClosestCF1(inst);            
         }
         return index;
   }

  /** finds the closest pairs to a cf in this node's CF entries
    * 
    * @param toInsert data cf to compare distances to
    * @return the index of the closet distancing CF entry
    */
   protected int findClosestCF(CF toInsert) {
        int index;       
         switch (getSettings().m_nonLeafClosestCFChoice) {
             case 1: index = findClosestCF1(toInsert);
             break;
             case 2: index = findClosestCF2(toInsert);
             break;   
             default: index = findClosestCF1(toInsert);             
         }
     return index;
   }

  /** returns the most crowded leaf node (leaf node is related to most CFs)
    * 
    * @return the most crowded leaf node in this subtree
    */
  protected BNodeLeaf getMostCrowdedLeaf() {

     double size = 0;
     int myIndex = 0;

     // find largest CF and follow to leaf
     for (int i = 0; i < m_numCFs; i++) {

       if (m_CFs[i].getNumData() > size) {

         size = m_CFs[i].getNumData();
         myIndex = i;
       }
     }
     return m_children[myIndex].getMostCrowdedLeaf();
   }

  /** Returns a vector of the nodes in the tree that are a child of the node
    * in question - note that the Vector must have been previously defined
    * 
    * @param nodeVector vector that the nodes are stored in
    */
   protected void getNodes(Vector nodeVector) throws Exception {

     // should be at least two children in the node
     if ((m_children != null) && (m_numchildren < 2)) {
       throw new Exception("assignClusterNums: tree not built correctly!");
     }

     // add node to vector
     nodeVector.add(this);

     if (m_children != null) {
       for (int i = 0; i < m_numchildren; i++) {

         // run if for all of the nodes children (leaf or non-leaf)
         BNode node = m_children[i];
         if (node.isLeaf()) {

           // adds all the leaves childs leaves
           BNodeLeaf leaf = (BNodeLeaf) node;
           nodeVector.add(node);
         } else {

           // gets all nodes childs childs
           ((BNodeInternal) node).getNodes(nodeVector);
         }
       }
     }
   }

  /** setFactory: gives all CFs a reference to the CF factory
    * 
    * @param cff CF factory to hand to all CFs in this subtree
    */
   public void setFactory(CFFactory cff) throws Exception {

     // set factory
     if (m_CFs != null) {
       for (int i = 0; i < m_numCFs; i++) {
         m_CFs[i].setFactory(cff);
       }
     }

     // calls set factory for all of its children
     if (m_children != null) {
       for (int i = 0; i < m_numchildren; i++) {
         m_children[i].setFactory(cff);
       }
     }
   }

  /** writes the object out */
  public void myWriteObject(ObjectOutputStream out) throws Exception {
    
    // write ints
    out.writeInt(m_nodeNum);
    out.writeInt(m_numCFs);
    if (m_CFs == null) {
      out.writeInt(-1);
    }
    else{
      out.writeInt(m_CFs.length);
      
      // write out internal CFs
      for (int i = 0; i < m_numCFs; i++) {
        out.writeObject(m_CFs[i]);
      }
    }
    out.writeInt(m_numchildren);
    out.writeInt(m_totalnumCFs);

    if (m_children == null) {
      out.writeInt(-1);
    }
    else{
      out.writeInt(m_children.length);
      boolean isLeaf = false;
      
      for (int i = 0; i < m_numchildren; i++) {
        if(i==0) {
          isLeaf = m_children[i].isLeaf();
          out.writeBoolean(isLeaf);
        }
        m_children[i].myWriteObject(out);
      }      
    }  
  }        

  /** reads the object in */
  public void myReadObject(ObjectInputStream in) throws Exception {

    // read ints
    m_nodeNum = in.readInt();
    m_numCFs = in.readInt();
    int cfLenght = in.readInt();
    if (cfLenght == -1) {
      m_CFs = null;
    }
    else{
      m_CFs = new CF[cfLenght];

      // read in internal CFs
      for (int i = 0; i < m_numCFs; i++) {
        m_CFs[i] = (CF) in.readObject();
        try {
          m_CFs[i].setFactory(getFactory());
        } catch (Exception e) {
          e.printStackTrace();
          throw new IOException("Unable to set factory");
        }
      }
    }
    m_numchildren = in.readInt();
    m_totalnumCFs = in.readInt();

    int childLenght = in.readInt();
    if (childLenght == -1) {
      m_children = null;
    }
    else{
      m_children = new BNode[childLenght];
      boolean isLeaf = false;

      for (int i = 0; i < m_numchildren; i++) {
        // the leaf flag is only stored before the first child
        if(i==0) {
          isLeaf = in.readBoolean();
        }
        if(isLeaf){
          m_children[i] = new BNodeLeaf(getBirchFramework(),false);
        }
        else{
          m_children[i] = new BNodeInternal(getBirchFramework(),false);
        }
        m_children[i].myReadObject(in);
      }
    }
  }

  //////////////////////////////////////////
  // reading and writing methods
  /////////////////////////////////////////
  /** reads the object in 
  * 
  * @param in the reader to read from
  */
  public void read(BufferedReader in) throws Exception {
     
    boolean isLeaf = false;
    int cfLenght = -1; 
    int childLenght = -1;

    String line = in.readLine();
    String[] s = line.split("\\"+Character.toString('|'));
    
    if((s[0].equals("BNodeInternal")) && (!s[1].startsWith("v"))) {           
       m_nodeNum = Integer.parseInt(s[1]);
       m_numCFs = Integer.parseInt(s[2]);
       m_numchildren = Integer.parseInt(s[3]);
       m_totalnumCFs = Integer.parseInt(s[4]);
       isLeaf = Boolean.valueOf(s[5]);       
       cfLenght = Integer.parseInt(s[6]);
       childLenght = Integer.parseInt(s[7]);
    }
    else if((s[0].equals("BNodeInternal")) && (s[1].equals("v040423"))) {           
       m_nodeNum = Integer.parseInt(s[2]);
       m_numCFs = Integer.parseInt(s[3]);
       m_numchildren = Integer.parseInt(s[4]);
       m_totalnumCFs = Integer.parseInt(s[5]);
       isLeaf = Boolean.valueOf(s[6]);
       cfLenght = Integer.parseInt(s[7]);
       childLenght = Integer.parseInt(s[8]);
    }
    else{
      throw new Exception("BNodeInternal: unknown  version"+line);
    }
    
    if (cfLenght == -1){
      m_CFs = null;
    }
    else{
      m_CFs = new CF[cfLenght];
      // read in internal CFs
      for (int i = 0; i < m_numCFs; i++) {
        m_CFs[i] = getFactory().createCFNonLeaf();
        m_CFs[i].parseFromString(in.readLine());
      }
    }    
        
    if (childLenght == -1){
      m_children = null;
    }
    else{
      m_children = new BNode[childLenght];
      for (int i = 0; i < m_numchildren; i++) {
        if(isLeaf){
          m_children[i] = new BNodeLeaf(getBirchFramework(),false);
        }
        else{
          m_children[i] = new BNodeInternal(getBirchFramework(),false);
        }
        m_children[i].read(in);          
      }      
    } 
    
    
  }  

  /** writes the object out 
  * 
  * @param out the writer to write out to
  */
  public void write(PrintWriter out) throws Exception {

    boolean isLeaf = false;
    if(m_numchildren  > 0) {
      isLeaf = m_children[0].isLeaf();
    }

    // write ints
    int cfLenght = -1;
    if(m_CFs != null){
      cfLenght = m_CFs.length;
    }

    int childLenght = -1;
    if(m_children != null){
      childLenght = m_children.length;
    }
    out.println("BNodeInternal"+'|'+VERSION+'|'+m_nodeNum+'|'+m_numCFs+'|'+m_numchildren+'|'+m_totalnumCFs+'|'+isLeaf+'|'+cfLenght+'|'+childLenght);

    if (m_CFs == null){
      if(m_numCFs > 0){
         throw new Exception("m_numCFs > 0 but m_CFs == null");
       }              
    }
    else{
       // write out internal CFs
       for (int i = 0; i < m_numCFs; i++) {       
          out.println(m_CFs[i].toStringRepresenation()); 
       }
    }

    if (m_children == null){
      if(m_numchildren > 0){
         throw new Exception("m_numCFs > 0 but m_CFs == null");
       }                  
    }
    else{       
      for (int i = 0; i < m_numchildren; i++) {
        m_children[i].write(out);
      }
    }    
  }
  
  
  /** returns the statistics returning various interesting statistics
  * related to the built BIRCH tree
  */
  public BStatistics getStatistics() {
    return this.getBirchFramework().statistics;
  }

  /** returns the data object of the framework
  */
  public BData getData() {
    return this.getBirchFramework().data;
  }

  /** returns the setting container
  */
  public BSettings getSettings() {
    return this.getBirchFramework().settings; 
  }
  

  /** returns a factory that can generate the appropriate kind of CFs
  */
  public CFFactory getFactory() {
    return this.getBirchFramework().m_cff; 
  }

  /** returns the framework this node belongs to
  */
  public BirchFramework getBirchFramework() {
    return this.bf; 
  }  
}
