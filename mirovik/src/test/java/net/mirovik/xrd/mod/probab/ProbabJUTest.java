package net.mirovik.xrd.mod.probab;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import net.mirovik.xrd.mod.gene.GeneConnector;
import net.mirovik.xrd.mod.gene.ModGene;

/**
 *  This test exercizes random matrices within small number of genes, then
 *  tries to mutate their respective matrices and see if the
 *  regenerated matrix matches gene-generated the matrix.
 */
public class ProbabJUTest extends TestCase {

  // number of times to mutate for each probability configuration
  private static final int MODIFICATION_COUNT = 10000;

  /**
   * The method name decides which test method runTest invokes; suite() and main depend on it.
   */
  public ProbabJUTest(String sMethodName) {
    super(sMethodName);
  } 
  
  public void test20() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(2, 0);

    assertTrue( probab.getR() == 0 );
    assertTrue( probab.getNoOfComp() == 2 );
    // A freshly built matrix must already update successfully before its matrices are reset and
    // set by hand.
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    // A1 is 25%
    probab.setW( 1, 0.25 );
    int iStatus = probab.solve();
    // solve reports success with status 0, and verify must then accept the solved matrix before
    // its genes are taken.
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );
    // 0.75 is 1 - 0.25.
    assertEquals( 0.75, probab.getP( 1, 0 ), 0.0001 );
    // now copy this matrix state into gene connections
    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition20();

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      // The mutate argument climbs from 0 to 0.9999 in steps of 1/10000 across the loop. The
      // random index is cast down to 0..length-1, so an empty gene array would throw here.
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      // In this configuration every mutation must keep updateProbability true. Unlike test31,
      // test41 and test32, no failure is tolerated.
      assertTrue( probab.updateProbability() );
      // The degree value is discarded; the call only has to complete without throwing.
      probab.getDegree();

      // copy the probability matrix
      probab.copyInto( refMatrix );
      // refMatrix is built once and overwritten by copyInto on every iteration. Both asserts must
      // pass each time: setGenesFor must succeed on it, and it must then match probab to within
      // 1e-6.
      assertTrue( probab.setGenesFor( refMatrix ) );
      assertTrue( probab.matches( refMatrix, 0.000001 ) );
    }
  }

  public void test30() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(3, 0);

    assertTrue( probab.getR() == 0 );
    assertTrue( probab.getNoOfComp() == 3 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    // A1 is 25%; A2 is 35%
    probab.setW( 1, 0.25 );
    probab.setW( 2, 0.35 );
    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.25, probab.getP( 1, 1 ), 0.0001 );
    // 0.4 is 1 - 0.25 - 0.35.
    assertEquals( 0.4, probab.getP( 2, 0 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition30();

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      assertTrue( probab.updateProbability() );
      probab.getDegree();

      // copy the probability matrix
      probab.copyInto( refMatrix );
      assertTrue( probab.setGenesFor( refMatrix ) );
      assertTrue( probab.matches( refMatrix, 0.000001 ) );
    }
  }

  public void test40() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(4, 0);

    assertTrue( probab.getR() == 0 );
    assertTrue( probab.getNoOfComp() == 4 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    // A1 is 25%; A2 is 35%, A3 is 5% and A4 is 35%
    probab.setW( 1, 0.25 );
    probab.setW( 2, 0.35 );
    probab.setW( 3, 0.05 );
    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.25, probab.getP( 1, 1 ), 0.0001 );
    // 0.35 is 1 - 0.25 - 0.35 - 0.05.
    assertEquals( 0.35, probab.getP( 2, 0 ), 0.0001 );
    assertEquals( 0.05, probab.getP( 2, 3 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition40();

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      assertTrue( probab.updateProbability() );
      probab.getDegree();

      // copy the probability matrix
      probab.copyInto( refMatrix );
      assertTrue( probab.setGenesFor( refMatrix ) );
      assertTrue( probab.matches( refMatrix, 0.000001 ) );
    }
  }

  public void test21() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(2,1);

    assertTrue( probab.getR() == 1 );
    assertTrue( probab.getNoOfComp() == 2 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    // A1 is 25%; P0 = 0.4
    probab.setW( 1, 0.25 );
    probab.setP( 1, 1, 1, 0.4 );
    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.8, probab.getP( 1, 0, 0 ), 0.0001 );
    assertEquals( 0.15, probab.getW( 2, 1 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition21();

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      assertTrue( probab.updateProbability() );
      probab.getDegree();

      // copy the probability matrix
      probab.copyInto( refMatrix );
      assertTrue( probab.setGenesFor( refMatrix ) );
      assertTrue( probab.matches( refMatrix, 0.000001 ) );
    }
  }

  public void test31() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(3,1);

    assertTrue( probab.getR() == 1 );
    assertTrue( probab.getNoOfComp() == 3 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    probab.setW( 1, 0.2 );
    probab.setW( 2, 0.1 );
    probab.setP( 1, 1, 1, 0.2 );
    probab.setP( 1, 2, 1, 0.15 );
    probab.setP( 1, 1, 2, 0.15 );
    probab.setP( 1, 2, 2, 0.1 );

    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    // The expected values are rounded to four digits, which the 0.0001 tolerance allows for.
    assertEquals( 0.7071, probab.getP( 1, 0, 0 ), 0.0001 );
    assertEquals( 0.0857, probab.getP( 1, 0, 2 ), 0.0001 );
    assertEquals( 0.145, probab.getW( 2, 1 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition31();
    int iFailedCount = 0;

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      double dOrigValue = aGenes[iSelectedGene].getValue();
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      // some components would fail as a result of mutation
      if ( !probab.updateProbability() ) {
        // if the probability failed to update, restore the original
        iFailedCount++;
        // Putting back the pre-mutation value keeps a rejected mutation from carrying into the
        // next iteration, so each later mutation starts from gene values that last updated
        // successfully. Without it, failures could pile up and push the ratio checked below past
        // 50%.
        aGenes[iSelectedGene].setValue( dOrigValue );
      } else {
        // copy the probability matrix
        probab.copyInto( refMatrix );
        assertTrue( probab.setGenesFor( refMatrix ) );
        assertTrue( probab.matches( refMatrix, 0.000001 ) );
      }
      // Runs whether or not the mutation was kept, so it is also called after a gene was restored.
      probab.getDegree();
    }
    // Dividing by a double avoids integer division, which would give 0 for any count below 10000;
    // for example, 1234 failures give 12.34.
    double dFailRatio = (iFailedCount / (double)MODIFICATION_COUNT)*100;
    System.out.println("case 3-comp R1: failed "+ dFailRatio +"%");
    // At most half of the 10000 mutations may be rejected: 4999 failures give 49.99% and pass,
    // while 5000 give exactly 50 and fail.
    assertTrue( dFailRatio < 50 );
  }

  public void test41() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(4,1);

    assertTrue( probab.getR() == 1 );
    assertTrue( probab.getNoOfComp() == 4 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    probab.setW( 1, 0.3 );
    probab.setW( 2, 0.2 );
    probab.setW( 3, 0.1 );
    probab.setP( 1, 1, 1, 0.3 );
    probab.setP( 1, 2, 1, 0.2 );
    probab.setP( 1, 1, 2, 0.2 );
    probab.setP( 1, 1, 3, 0.1 );
    probab.setP( 1, 2, 2, 0.1 );
    probab.setP( 1, 3, 1, 0.1 );
    probab.setP( 1, 2, 3, 0.05 );
    probab.setP( 1, 3, 2, 0.05 );
    probab.setP( 1, 3, 3, 0 );

    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.1625, probab.getP( 1, 0, 0 ), 0.0001 );
    assertEquals( 0.2875, probab.getP( 1, 0, 2 ), 0.0001 );
    assertEquals( 0.65, probab.getP( 1, 2, 0 ), 0.0001 );
    assertEquals( 0.16, probab.getW( 2, 1 ), 0.0001 );
    assertEquals( 0.115, probab.getW( 2, 2 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition41();
    int iFailedCount = 0;

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      double dOrigValue = aGenes[iSelectedGene].getValue();
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      // some components would fail as a result of mutation
      if ( !probab.updateProbability() ) {
        // if the probability failed to update, restore the original
        iFailedCount++;
        aGenes[iSelectedGene].setValue( dOrigValue );
      } else {
        // copy the probability matrix
        probab.copyInto( refMatrix );
        assertTrue( probab.setGenesFor( refMatrix ) );
        assertTrue( probab.matches( refMatrix, 0.000001 ) );
      }
      probab.getDegree();
    }
    double dFailRatio = (iFailedCount / (double)MODIFICATION_COUNT)*100;
    System.out.println("case 4-comp R1: failed "+ dFailRatio +"%");
    assertTrue( dFailRatio < 50 );
  }

  public void test22() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(2,2);

    assertTrue( probab.getR() == 2 );
    assertTrue( probab.getNoOfComp() == 2 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    probab.setW( 1, 0.2 );
    probab.setP( 1, 1, 1, 0.0, true );
    probab.setP( 2, 2, 1, 0.3 );
    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.7667, probab.getP( 2, 0, 0 ), 0.0001 );
    assertEquals( 0.46, probab.getW( 3, 0 ), 0.0001 );
    assertEquals( 0.14, probab.getW( 3, 4 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition22();

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      assertTrue( probab.updateProbability() );
      probab.getDegree();

      // copy the probability matrix
      probab.copyInto( refMatrix );
      assertTrue( probab.setGenesFor( refMatrix ) );
      assertTrue( probab.matches( refMatrix, 0.000001 ) );
    }
  }

  public void test32() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(3, 2);

    assertTrue( probab.getR() == 2 );
    assertTrue( probab.getNoOfComp() == 3 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    // A1 is 20%; A2 is 10%
    probab.setW( 1, 0.2 );
    probab.setW( 2, 0.1 );
    // P[. 1 ..] is obtained from w0 where l# of alleles is absent
    probab.setP( 1, 1, 1, 0.0, true );
    probab.setP( 1, 2, 1, 0.0, true );
    probab.setP( 1, 1, 2, 0.0, true );
    probab.setP( 1, 2, 2, 0.0, true );
    // 3..5 is w1; 6..8 is w2
    probab.setP( 2, 3, 1, 0.5 );
    probab.setP( 2, 3, 2, 0.2 );
    probab.setP( 2, 6, 1, 0.5 );
    probab.setP( 2, 6, 2, 0.2 );

    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.775, probab.getP( 2, 0, 0 ), 0.0001 );
    assertEquals( 0.1001, probab.getP( 2, 0, 2 ), 0.0001 );
    assertEquals( 0.05, probab.getW( 3, 1 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition32();
    int iFailedCount = 0;

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      double dOrigValue = aGenes[iSelectedGene].getValue();
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      // some components would fail as a result of mutation
      if ( !probab.updateProbability() ) {
        // if the probability failed to update, restore the original
        iFailedCount++;
        aGenes[iSelectedGene].setValue( dOrigValue );
      } else {
        // copy the probability matrix
        probab.copyInto( refMatrix );
        assertTrue( probab.setGenesFor( refMatrix ) );
        assertTrue( probab.matches( refMatrix, 0.000001 ) );
      }
      probab.getDegree();
    }
    double dFailRatio = (iFailedCount / (double)MODIFICATION_COUNT)*100;
    System.out.println("case 3-comp R2: failed "+ dFailRatio +"%");
    assertTrue( dFailRatio < 50 );
  }

  public void test23() {

    AbstractProbabCondition probab = AbstractProbabCondition.getMatrix(2, 3);

    assertTrue( probab.getR() == 3 );
    assertTrue( probab.getNoOfComp() == 2 );
    assertTrue( probab.updateProbability() );

    probab.resetMatrices();
    // A1 is 10%
    probab.setW( 1, 0.1 );
    // P[. 1 ..] is obtained from w0 where l# of alleles is absent
    probab.setP( 1, 1, 1, 0.0 );
    probab.setP( 2, 1, 3, 0.0 );
    probab.setP( 2, 3, 2, 0.0 );
    probab.setP( 2, 2, 1, 0.0 );
    probab.setP( 3, 7, 7, 0.0 );
    probab.setP( 3, 6, 5, 0.0 );
    probab.setP( 3, 5, 3, 0.0 );
    probab.setP( 3, 4, 1, 0.9 );

    int iStatus = probab.solve();
    assertTrue( iStatus == 0 );
    assertTrue( probab.verify() );

    assertEquals( 0.9857, probab.getP( 3, 0, 0 ), 0.0001 );
    assertEquals( 0.69, probab.getW( 4, 0 ), 0.0001 );
    assertEquals( 0.1, probab.getW( 4, 4 ), 0.0001 );

    ModGene[] aGenes = grabGenes( probab );

    Probability refMatrix = new ProbabCondition23();

    // randomly mutate genes and see if matrix matches
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a gene to mutate
      int iSelectedGene = (int)( Math.random() * aGenes.length );
      aGenes[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      assertTrue( probab.updateProbability() );
      probab.getDegree();

      // copy the probability matrix
      probab.copyInto( refMatrix );
      assertTrue( probab.setGenesFor( refMatrix ) );
      assertTrue( probab.matches( refMatrix, 0.000001 ) );
    }
  }

  /**
   *  Checks consistency of derived probability matrix
   *  by varying its genes - this applies to R0 case only
   */
  public void testR0() {

    AbstractProbabCondition probab2 = new ProbabCondition20();
    // assume that all default probab config's profiles are working
    assertTrue( probab2.updateProbability() );
    AbstractProbabCondition probab3 = new ProbabCondition30();
    assertTrue( probab3.updateProbability() );
    AbstractProbabCondition probab4 = new ProbabCondition40();
    assertTrue( probab4.updateProbability() );
    // 1. Mutate the common wa gene in all configurations simultaneously,
    // ensure that the profiles match each other on the 1 component
    ModGene wa2Gene = probab2.getWAConnector().getGene();
    ModGene wa3Gene = probab3.getWAConnector().getGene();
    ModGene wa4Gene = probab4.getWAConnector().getGene();
    // All three wa genes start from wa2Gene's value so w0 can be compared from the first
    // iteration. Afterwards only wa2Gene mutates and its value is copied, so the three never
    // diverge.
    wa3Gene.setValue( wa2Gene.getValue() );
    wa4Gene.setValue( wa2Gene.getValue() );
    // now mutate the wa gene and copy its value into the other configurations
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      wa2Gene.mutate( i / (double)MODIFICATION_COUNT );
      wa3Gene.setValue( wa2Gene.getValue() );
      wa4Gene.setValue( wa2Gene.getValue() );

      assertTrue( probab2.updateProbability() );
      assertTrue( probab3.updateProbability() );
      assertTrue( probab4.updateProbability() );
      // verify w0 for all matrices
      assertEquals( probab2.getW( 1, 0 ), probab3.getW( 1, 0 ), 0.00000001 );
      assertEquals( probab2.getW( 1, 0 ), probab4.getW( 1, 0 ), 0.00000001 );
    }

    // 2. Mutate all but the wa gene for 3- and 4- component
    // matrices. This should ensure that no modifications to those parameters
    // affect the w0 value
    ModGene[] aGenes3 = grabGenes( probab3 );
    ModGene[] aGenes4 = grabGenes( probab4 );
    assertTrue( probab2.updateProbability() );
    assertTrue( probab3.updateProbability() );
    assertTrue( probab4.updateProbability() );
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      if ( Math.random() < 0.5 ) {
        // randomly select a non-wa3 gene to mutate
        int iSelectedGene;
        do {
          iSelectedGene = (int)( Math.random() * aGenes3.length );
        } while( aGenes3[iSelectedGene] == wa3Gene );
        aGenes3[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

        // The result is not asserted. The check below only requires that mutating any non-wa gene
        // leaves w0 equal to probab2's.
        probab3.updateProbability();
        assertEquals( probab2.getW( 1, 0 ), probab3.getW( 1, 0 ), 0.00000001 );
      } else {
        // randomly select a non-wa4 gene to mutate
        int iSelectedGene;
        do {
          iSelectedGene = (int)( Math.random() * aGenes4.length );
        } while( aGenes4[iSelectedGene] == wa4Gene );
        aGenes4[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

        probab4.updateProbability();
        assertEquals( probab2.getW( 1, 0 ), probab4.getW( 1, 0 ), 0.00000001 );
      }
    }
  }

  /**
   *  Checks consistency of derived probability matrix
   *  by varying its genes - this applies to R1 case only
   */
  public void testR1() {

    AbstractProbabCondition probab2 = new ProbabCondition21();
    // assume that all default probab config's profiles are working
    assertTrue( probab2.updateProbability() );
    AbstractProbabCondition probab3 = new ProbabCondition31();
    assertTrue( probab3.updateProbability() );
    AbstractProbabCondition probab4 = new ProbabCondition41();
    assertTrue( probab4.updateProbability() );

    // 1. Mutate the common genes in all configurations simultaneously,
    // ensure that the profiles match each other on the 1 component
    ModGene wa2Gene = probab2.getWAConnector().getGene();
    ModGene wa3Gene = probab3.getWAConnector().getGene();
    ModGene wa4Gene = probab4.getWAConnector().getGene();
    ModGene p2Gene = probab2.getPControlConnector().getGene();
    ModGene p3Gene = probab3.getPControlConnector().getGene();
    ModGene p4Gene = probab4.getPControlConnector().getGene();
    // make sure all common genes have same values
    wa3Gene.setValue( wa2Gene.getValue() );
    p3Gene.setValue( p2Gene.getValue() );
    wa4Gene.setValue( wa2Gene.getValue() );
    p4Gene.setValue( p2Gene.getValue() );
    // now mutate genes randomly
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      if ( Math.random() < 0.5 ) {
        wa2Gene.mutate( i / (double)MODIFICATION_COUNT );
        // update common genes
        wa3Gene.setValue( wa2Gene.getValue() );
        wa4Gene.setValue( wa2Gene.getValue() );
      } else {
        p2Gene.mutate( i / (double)MODIFICATION_COUNT );
        // update common genes
        p3Gene.setValue( p2Gene.getValue() );
        p4Gene.setValue( p2Gene.getValue() );
      }

      assertTrue( probab2.updateProbability() );
      assertTrue( probab3.updateProbability() );
      assertTrue( probab4.updateProbability() );
      // verify w0 for all matrices
      assertEquals( probab2.getW( 2, 0 ), probab3.getW( 2, 0 ), 0.00000001 );
      assertEquals( probab2.getW( 2, 0 ), probab4.getW( 2, 0 ), 0.00000001 );
    }

    // 2. Mutate all but the common genes for 3- and 4- component
    // matrices. This should ensure that no modifications to those parameters
    // affect the w0 value
    ModGene[] aGenes3 = grabGenes( probab3 );
    ModGene[] aGenes4 = grabGenes( probab4 );
    assertTrue( probab2.updateProbability() );
    assertTrue( probab3.updateProbability() );
    assertTrue( probab4.updateProbability() );

    int iFailed3Count = 0;
    int iFailed4Count = 0;

    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      if ( Math.random() < 0.5 ) {
        // randomly select a non-common gene to mutate
        int iSelectedGene;
        do {
          iSelectedGene = (int)( Math.random() * aGenes3.length );
        } while( aGenes3[iSelectedGene] == wa3Gene || aGenes3[iSelectedGene] == p3Gene );
        double dGeneValue = aGenes3[iSelectedGene].getValue();
        aGenes3[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

        probab2.updateProbability();
        // A rejected mutation is rolled back and counted rather than failing the test, since some
        // non-common gene values cannot be applied.
        if ( probab3.updateProbability() ) {
          assertEquals( probab2.getW( 2, 0 ), probab3.getW( 2, 0 ), 0.00000001 );
        } else {
          // failed to apply the mutated value, restore it
          aGenes3[iSelectedGene].setValue( dGeneValue );
          iFailed3Count++;
        }
      } else {
        // randomly select a non-common gene to mutate
        int iSelectedGene;
        do {
          iSelectedGene = (int)( Math.random() * aGenes4.length );
        } while( aGenes4[iSelectedGene] == wa4Gene || aGenes4[iSelectedGene] == p4Gene );
        double dGeneValue = aGenes4[iSelectedGene].getValue();
        aGenes4[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

        if ( probab4.updateProbability() ) {
          assertEquals( probab2.getW( 2, 0 ), probab4.getW( 2, 0 ), 0.00000001 );
        } else {
          // failed to apply the mutated value, restore it
          aGenes4[iSelectedGene].setValue( dGeneValue );
          iFailed4Count++;
        }
      }
    }
    // These percentages are only printed; unlike test31, no bound is asserted on them.
    System.out.println("Mutating only non-common genes caused R1 3-comp failure: "+ (iFailed3Count / (double)MODIFICATION_COUNT) * 100 + '%');
    System.out.println("Mutating only non-common genes caused R1 4-comp failure: "+ (iFailed4Count / (double)MODIFICATION_COUNT) * 100 + '%');
  }

  /**
   *  Checks consistency of derived probability matrix between 2 and 3 components
   *  by varying its genes - this applies to R2 case
   */
  public void testR2() {

    AbstractProbabCondition probab2 = new ProbabCondition22();
    assertTrue( probab2.updateProbability() );
    AbstractProbabCondition probab3 = new ProbabCondition32();
    assertTrue( probab3.updateProbability() );

    // 1. Mutate the common genes in both configurations simultaneously,
    // ensure that the profiles match each other on the 1 component
    ModGene wa2Gene = probab2.getWAConnector().getGene();
    ModGene wa3Gene = probab3.getWAConnector().getGene();
    ModGene p2Gene = probab2.getPControlConnector().getGene();
    ModGene p3Gene = probab3.getPControlConnector().getGene();
    // make sure all common genes have same values
    wa3Gene.setValue( wa2Gene.getValue() );
    p3Gene.setValue( p2Gene.getValue() );
    // now mutate genes randomly
    // this tests the syncing ability of two probab configurations
    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      if ( Math.random() < 0.5 ) {
        wa2Gene.mutate( i / (double)MODIFICATION_COUNT );
        // update common genes
        wa3Gene.setValue( wa2Gene.getValue() );
      } else {
        p2Gene.mutate( i / (double)MODIFICATION_COUNT );
        // update common genes
        p3Gene.setValue( p2Gene.getValue() );
      }

      assertTrue( probab2.updateProbability() );
      assertTrue( probab3.updateProbability() );
      // verify w0 for both matrices
      assertEquals( probab2.getW( 3, 0 ), probab3.getW( 3, 0 ), 0.00000001 );
    }

    // 2. Mutate all but the common genes for the 3-component
    // matrix. This should ensure that no modifications to those parameters
    // affect the w0 value
    ModGene[] aGenes3 = grabGenes( probab3 );
    assertTrue( probab2.updateProbability() );
    assertTrue( probab3.updateProbability() );

    int iFailed3Count = 0;

    for ( int i=0; i < MODIFICATION_COUNT; i++ ) {
      // randomly select a non-common gene to mutate
      int iSelectedGene;
      do {
        iSelectedGene = (int)( Math.random() * aGenes3.length );
      } while( aGenes3[iSelectedGene] == wa3Gene || aGenes3[iSelectedGene] == p3Gene );
      double dGeneValue = aGenes3[iSelectedGene].getValue();
      aGenes3[iSelectedGene].mutate( i / (double)MODIFICATION_COUNT );

      if ( probab3.updateProbability() ) {
        assertEquals( probab2.getW( 3, 0 ), probab3.getW( 3, 0 ), 0.00000001 );
      } else {
        // failed to apply the mutated value, restore it
        aGenes3[iSelectedGene].setValue( dGeneValue );
        iFailed3Count++;
      }
    }
    System.out.println("Mutating only non-common genes caused R2 3-comp failure: "+ (iFailed3Count/(double)MODIFICATION_COUNT) * 100 + '%');
  }

  private ModGene[] grabGenes(AbstractProbabCondition probab) {
    // The initial capacity of 15 is only a sizing hint; the list grows if more connectors are
    // added.
    ArrayList alConnectors = new ArrayList(15);
    // Only genes reached through these connectors can be mutated by the tests. Every element must
    // be a GeneConnector, or the cast below throws ClassCastException.
    probab.addConnectors( alConnectors, false, true );
    ModGene[] aGenes = new ModGene[alConnectors.size()];
    for ( int i=0; i < aGenes.length; i++ ) {
      aGenes[i] = ((GeneConnector)alConnectors.get(i)).getGene();
    }
    return aGenes;
  }

  /**
   * A runner that uses this suite runs only the tests listed here, in this order.
   */
  public static Test suite() {
    TestSuite suite = new TestSuite();
    // add tests that verify that probability matrices are generated correctly
    suite.addTest( new ProbabJUTest("test20") );
    suite.addTest( new ProbabJUTest("test30") );
    suite.addTest( new ProbabJUTest("test40") );
    suite.addTest( new ProbabJUTest("test21") );
    suite.addTest( new ProbabJUTest("test31") );
    suite.addTest( new ProbabJUTest("test41") );
    suite.addTest( new ProbabJUTest("test22") );
    suite.addTest( new ProbabJUTest("test32") );    
    suite.addTest( new ProbabJUTest("test23") );    
    // add tests that verify that probability matrices of the same
    // R but different number of components are correctly related
    // through their common genes
    suite.addTest( new ProbabJUTest("testR0") );
    suite.addTest( new ProbabJUTest("testR1") );
    suite.addTest( new ProbabJUTest("testR2") );
    return suite;
  }

  public static void main(String[] argv)
  throws Exception {
    // main calls test22 and testR2 directly, outside any runner. The name given to the constructor
    // has no effect on these direct calls, and the first failed assertion ends main with an
    // exception.
    ProbabJUTest test = new ProbabJUTest("testR2");
    test.test22();
    test.testR2();
  }
}
