/*
 * Adjusts a declaration report's template after its data is loaded, for example which cells the
 * user may edit. DeclareReportTemplateFactory creates the implementation for a report type.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporttemplate.service;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplatePageVo;

public interface DeclareReportTemplateService {

    TemplatePageVo parseTemplatePageByCurrentData(TemplatePageVo template, DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, EntityField> typeMap, Map<String, String> showData);
}
