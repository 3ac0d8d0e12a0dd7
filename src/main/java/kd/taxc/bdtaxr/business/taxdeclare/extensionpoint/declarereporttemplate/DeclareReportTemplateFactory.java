/*
 * Maps declaration report type ids to the fully qualified names of the
 * DeclareReportTemplateService implementations that adjust their templates, and builds a handler
 * for a given id on request. The table is filled once in the static initializer and only read
 * afterwards. createHandler looks the id up and asks TypesContainer to instantiate that class by
 * name, so classes are resolved only when a handler is requested, not when this class loads.
 * Unknown ids yield null rather than an exception.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.DeclareReportTemplateService;

public class DeclareReportTemplateFactory {
    /**
     * Type id to implementation class name. Keys are matched exactly and case-sensitively. Several
     * ids share one class name on purpose, for example xfsjfj and xfsjfj_sbb_hz, or sdsjt_jt and
     * sdsjt_bd.
     */
    private static Map<String, String> handlerMap;

    static {
        handlerMap = new HashMap<>();
        // Entries are plain strings, so a misspelt class name is only noticed when createHandler
        // is called with that id.
        handlerMap.put("qysdsjb","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.TccitYjReportTemplateServiceImp");
        handlerMap.put("qysdsnb","kd.taxc.tccit.business.declare.declarereportextentionpointserviceimpl.TccitNBReportTemplateServiceImpl");
        handlerMap.put("draft_qysdsnb","kd.taxc.tccit.business.declare.declarereportextentionpointserviceimpl.TccitDraftNBReportTemplateServiceImpl");
        handlerMap.put("gljysb","kd.taxc.ictm.business.declarereport.extension.IctmDeclareReportTemplateServiceImpl");
        handlerMap.put("xfsjfj","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcctDeclareReportTemplateServiceImpl");
        handlerMap.put("xfsjfj_sbb_hz","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcctDeclareReportTemplateServiceImpl");
        handlerMap.put("sdsjt_jt","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.ItpDeclareReportTemplateServiceImpl");
        handlerMap.put("sdsjt_bd","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.ItpDeclareReportTemplateServiceImpl");
        handlerMap.put("FR0003","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcvvtDeclareReportTemplateServiceImpl");//VVT
        handlerMap.put("iit_zhsd_sbb","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.GrsdsZhsdSbbDeclareReportTemplateServiceImpl");
        handlerMap.put("iit_zhsd_srjjcb","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.GrsdsZhsdSrjjcbDeclareReportTemplateServiceImpl");
        handlerMap.put("draft_unit_xfs","kd.taxc.tcct.business.draft.report.TcctDraftReportTemplateServiceImpl");
        handlerMap.put("draft_unit_xfs_hz","kd.taxc.tcct.business.draft.report.TcctDraftReportTemplateServiceImpl");//消费税汇总
        handlerMap.put("latzrjf","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcretTdzzsZrjfReportTemplateServiceImpl");/*土地增值税自然人缴纳*/
        handlerMap.put("draft_zzsybnsr_ybhz_fjsffp","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcvatFjfpReportTemplateServiceImpl");
        handlerMap.put("draft_zzsybnsr","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcvatDraftReportTemplateServiceImpl");
        handlerMap.put("tcct_sjjt","kd.taxc.tcct.business.draft.report.TcctDraftReportTemplateServiceImpl");
        handlerMap.put("tcct_sjjt_hz","kd.taxc.tcct.business.draft.report.TcctDraftReportTemplateServiceImpl");
        handlerMap.put("kjqysds","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.TcnfepKjqysdsReportTemplateServiceImpl");
        handlerMap.put("whsyjsf","kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service.impl.WhsyjsfReportTemplateServiceImp");//文化事业建设费

        handlerMap.put("globaltax_mys_sst_02_sbb", "kd.taxc.gtcp.business.declarereport.extension.GtcpMysSst02DeclareReportTemplateServiceImpl");
        handlerMap.put("globaltax_tha_vat_30_sbb", "kd.taxc.gtcp.business.declarereport.extension.GtcpThaVatDeclareReportTemplateServiceImpl");
        handlerMap.put("globaltax_tha_cit_thai51_sbb", "kd.taxc.gtcp.business.declarereport.extension.tha.GtcpThaCitDeclareReportTemplateServiceImpl");
    }

    /**
     * Returns a handler for typeId, or null when the id has no entry. A null typeId also returns
     * null, because HashMap accepts null as a lookup key. Callers must check for null before using
     * the result.
     */
    public static DeclareReportTemplateService createHandler(String typeId){
        String className = handlerMap.get(typeId);
        if(className==null){
            return null;
        }
        // The cast requires the named class to implement DeclareReportTemplateService; otherwise a
        // ClassCastException surfaces here.
        return (DeclareReportTemplateService) TypesContainer.createInstance(className);
    }
}
